package com.alibaba.mobileim.kit.imageviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.bumptech.glide.Glide;

/**
 * Shows the image of a chat message full screen ("current_message", with its conversation in
 * "conversation_id"): the original picture, a local file or a URL. A tap closes it.
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, "layout", "aliwx_show_image"));
		ImageView image = (ImageView) findViewById(ResourceUtil.getIdentifier(this, "id", "aliwx_image"));
		Message message = (Message) getIntent().getSerializableExtra("current_message");
		if (message == null) {
			finish();
			return;
		}
		String content = message.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
		Glide.with(this).load(content != null ? content : message.getContent()).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
