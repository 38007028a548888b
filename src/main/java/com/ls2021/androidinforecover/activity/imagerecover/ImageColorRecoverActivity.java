package com.ls2021.androidinforecover.activity.imagerecover;

import android.os.Bundle;
import android.widget.TextView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.util.network.http.HttpException;

/**
 * 黑白照片上色: the photo repair screen and flow, with the colorize call instead of the enhance call.
 */
public class ImageColorRecoverActivity extends ImageRecoverActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent sets up the whole screen first. Only the title is replaced afterwards.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_base_title)).setText("黑白照片上色");
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException {
		// Only code 72 changes. imageUrl is the parent's field, and every other code goes to the
		// parent.
		switch (requestCode) {
			case 72:
				return action.aliColorizeImage(imageUrl);
		}
		return super.doInBackground(requestCode, id);
	}
}
