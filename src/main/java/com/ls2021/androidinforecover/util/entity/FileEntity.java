package com.ls2021.androidinforecover.util.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One found file. Serializable because the scanners hand it to the screens in a Bundle under
 * "obj".
 */
public class FileEntity implements Serializable {
    /**
     * 文件路径
     */
    public String filePath;
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 是否勾选
     */
    public boolean isCheck;
    /**
     * 扫描时请求的类型编号, e.g. "1" for videos
     */
    private String fileType;
    /**
     * 文件头判断出的真实类型, e.g. "mp4"; "" when unknown
     */
    public String fileRealType;
    /**
     * 修改时间, "yyyy-MM-dd HH:mm:ss"
     */
    private String fileLastModifiedTime;
    /**
     * 文件大小, as text such as "1.5MB"
     */
    private String fileSize;
    /**
     * Video thumbnail; a Bitmap is not Serializable, so it is left out if the entity is written.
     */
    private transient Bitmap bitmap;

    /**
     * FileUtils reads this path on every comparison, so it must name the file on disk.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileRealType(String fileRealType) {
        this.fileRealType = fileRealType;
    }

    /**
     * This is display text only; FileUtils sorts by reading the file's own time and length, not
     * this string.
     */
    public void setFileLastModifiedTime(String fileLastModifiedTime) {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    /**
     * This is display text such as "1.5MB"; size sorting reads the file's length instead.
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
