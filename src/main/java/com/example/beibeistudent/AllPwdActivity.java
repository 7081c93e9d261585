/*
 * Menu screen for the two password settings: the login-password row opens ChangePwd, the
 * pay-password row opens SetPayActivity with request code 111, and the back icon closes the
 * screen.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AllPwdActivity extends Activity {
	private ImageView backImageView;
	private LinearLayout loginpwdLayout,paypwdLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allpwd_set);
		init();
	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.allpwd_set_back);
		loginpwdLayout  = (LinearLayout) findViewById(R.id.allpwd_set_loginpwd);
		paypwdLayout = (LinearLayout) findViewById(R.id.allpwd_set_paypwd);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginpwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are passed because ChangePwd reads the account and user id from the
				// "localusers" preferences itself.
				startActivity(new Intent(AllPwdActivity.this, ChangePwd.class));
			}
		});
		paypwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AllPwdActivity.this, SetPayActivity.class),111);
			}
		});
	}
}
