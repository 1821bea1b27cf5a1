/*
 * Plays one local video or JPEG file, named by intent extras, into a GL view added to the layout's
 * container. The file play controller from xmSystem returns a play id for each start. Those ids
 * are passed back to stop playback on back press and on destroy.
 */
package com.pelrelio.activity.fileplay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.XmGlView;

@ContentView(R.layout.acitivity_file_play)
public class V2FilePlayActivity extends BaseActivity{

	@ViewInject(R.id.file_playcontainer)
	private FrameLayout playContainer;
	
	private IXmGlView glView;
	private IXmFilePlayCtrl filePlayController;
	private int filePlayId = -1;
	private int jpgPlayId = -1;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		filePlayController.stopFile(filePlayId);
		filePlayController.stopJpg(jpgPlayId);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(xmSystem.xmGetCurAccount() == null) {
			finish();
		}else {
			// Applies the annotated content view and fills playContainer, so it must come before
			// the addView below.
			ViewUtils.inject(this);
			glView = new XmGlView(this, null);
			playContainer.addView((View)glView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			filePlayController =  xmSystem.xmGetFilePlayController();
			String filePath = getIntent().getStringExtra("INTENT_KEY_FILENAME");
			if(filePath==null) {
				finish();
				return;
			}
			// 1: 视频文件, 2: 图片文件
			int fileType = getIntent().getIntExtra("INTENT_KEY_FILETYPE",1);
			if(fileType == 1){
				int playId = filePlayController.playFile(glView, filePath);
				// Only positive ids are kept; otherwise the id stays -1.
				if(playId>0){
					filePlayId = playId;
				}
			}else if(fileType==2){
				int playId = filePlayController.playJpg(glView, filePath);
				if(playId>0){
					jpgPlayId = playId;
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// filePlayController is still null when onCreate ended early for a missing account, hence
		// the null check.
		if(filePlayController!=null&&filePlayController.isFileplaying()){
			filePlayController.stopFile(filePlayId);
			filePlayController.stopJpg(jpgPlayId);
		}
	}

	
}
