/*
 * Plays a voice file's audio while a full-screen, transparent dialog shows a play icon. Each
 * showDialog call builds a new MediaPlayer and Dialog, starts playback once the player is
 * prepared, and on completion or dismissal releases the player and closes the dialog. Files ending
 * in .amr are first decoded by WcvCodec into an mp3 beside the source. The original path is kept
 * if the decoder returns non-zero. Preparation is synchronous, so the dialog shows only after a
 * successful prepare; if setup fails, a toast appears instead.
 */
package com.ls2021.androidinforecover.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.util.entity.FileEntity;
import com.reinhard.wcvcodec.WcvCodec;

public class VoicePlayerDialog {
    private FileEntity fileEntity;
    private Context context;
    /**
     * Kept between calls so the guard in showDialog can tell whether a dialog is still visible.
     */
    private Dialog mDialog;
    private ImageView im_voice_play;

    public VoicePlayerDialog(Context context, FileEntity fileEntity) {
        this.fileEntity = fileEntity;
        this.context = context;
    }

    public void showDialog() {
        // A call made while the dialog is visible returns before it creates a second player.
        if (mDialog != null && mDialog.isShowing()) return;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mDialog = new Dialog(context, R.style.pub_dialog);
        View view = LayoutInflater.from(context).
                inflate(R.layout.dialog_voice_play, null);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(
                        R.color.transparent)));
        mDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, which is why
        // this comes before the next line.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
        mDialog.getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Dismissal from any path stops and frees the player; the try absorbs the error that stop
        // gives for a player in the error state or already released on completion.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mDialog.dismiss();
            }
        });
        // The lookup only finds the view because setContentView has already run.
        im_voice_play = mDialog.findViewById(R.id.im_voice_play);
        Glide.with(context).load(R.mipmap.icon_voice_play).into(im_voice_play);
        //设置播放准备监听器
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //准备完成后开始播放
                mediaPlayer.start();
            }
        });
        //设置播放完成监听器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(context, "播放完成", Toast.LENGTH_SHORT).show();
                mp.stop();
                mp.release();
                // Dismissing here also runs the dismiss listener, which stops and releases the
                // player a second time inside its try.
                mDialog.dismiss();
            }
        });

        try {
            // A file that the player cannot read or prepare is reported, the player is freed
            // and no dialog shows.
            mediaPlayer.reset();
            Log.e("xxx", "---3---" + fileEntity.getFilePath());
            String filePath = fileEntity.getFilePath();
            //amr文件先解码为mp3，成功则播放解码后的文件
            if (filePath.endsWith(".amr")) {
                // For example, /v/a.amr yields /v/a.pcm as the intermediate file and /v/a.mp3 as
                // the output.
                String pcmPath = filePath.replace(".amr", ".pcm");
                String mp3Path = filePath.replace(".amr", ".mp3");
                // If the decoder returns non-zero, filePath still holds the .amr path and the
                // player is given the original file.
                if (WcvCodec.decode(filePath, pcmPath, mp3Path) == 0) {
                    filePath = mp3Path;
                }
            }
            mediaPlayer.setDataSource(filePath);
            //调用播放器的prepare()方法
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog has not been shown, so its dismiss listener never runs and the player
            // must be released here.
            mediaPlayer.release();
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mDialog.show();
    }
}
