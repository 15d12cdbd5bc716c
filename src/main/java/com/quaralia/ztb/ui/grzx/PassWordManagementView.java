/*
 * Lets the user manage passwords: one row opens PassWordSetView to change the login password, and
 * a switch turns the image lock on or off. Toggling the switch either way writes the runimagepass
 * flag, clears the stored imagepass value, and shows or hides the set-image-lock row. Setting an
 * image lock first asks for the login password. The typed text is encrypted with Des3Util and
 * compared with the stored encrypted Password. On a match, SetImageLockView is started for a
 * result, and onActivityResult records whether it finished with RESULT_OK.
 */
package com.quaralia.ztb.ui.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.ui.secret.SetImageLockView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

public class PassWordManagementView extends SuperPhonePage {
    RelativeLayout rel_setpass, rel_setimagepass;
    Switch switch_runimagepass;
    /**
     * Request code that links the startActivityForResult call for SetImageLockView to the branch
     * in onActivityResult; both places must use this same field.
     */
    int REQUESTCODE = 231;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.passwordmanagermentview, "密码管理");
        InitUI();
    }

    /**
     * Looks up the two rows and the switch, wires their listeners, and only then sets the switch
     * from the stored runimagepass flag.
     */
    void InitUI() {
        rel_setpass = (RelativeLayout) findViewById(R.id.pwmanagerment_set_rel);
        rel_setimagepass = (RelativeLayout) findViewById(R.id.pwmangager_imagepass_rel);
        switch_runimagepass = (Switch) findViewById(R.id.switch_img_password);
        switch_runimagepass
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Both branches clear imagepass, so any toggle discards a stored image
                        // lock. Checking the switch only reveals the row; the lock itself is set
                        // through that row's password dialog.
                        if (isChecked) {
                            dbUtil.setConfigValue("runimagepass", "1");
                            rel_setimagepass.setVisibility(View.VISIBLE);
                            dbUtil.setConfigValue("imagepass", "");
                        } else {
                            dbUtil.setConfigValue("runimagepass", "0");
                            rel_setimagepass.setVisibility(View.GONE);
                            dbUtil.setConfigValue("imagepass", "");
                        }

                    }
                });
        rel_setimagepass.setOnClickListener(this);
        rel_setpass.setOnClickListener(this);
        // The listener is attached before this, so setChecked runs it whenever the call actually
        // changes the switch's state, which rewrites runimagepass and clears imagepass as above.
        // When the state already matches, no callback fires. Any stored value other than "1"
        // counts as off.
        if (dbUtil.getConfigValue("runimagepass").equals("1")) {
            switch_runimagepass.setChecked(true);
        } else {
            switch_runimagepass.setChecked(false);
        }
    }

    /**
     * Asks for the login password and, on a match, turns the image lock off: runimagepass becomes
     * "0", imagepass is cleared and the row is hidden. The switch's checked state is not changed
     * by this method.
     */
    public void ClosePassWordDialog() {
        View view = getInflater().inflate(R.layout.mail_add_feedback, null);
        final EditText et = (EditText) view
                .findViewById(R.id.mail_add_feedback_content);
        // Reuses the feedback layout's text box as a single-line, masked password field.
        et.setLines(1);
        et.setHint("请输入密码!");
        et.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The confirm action is wired to the negative button and cancel to the positive one, so
        // the two labels appear in the platform's negative and positive positions.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("请输入登录密码!")
                .setView(view)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored Password holds the encrypted form, so the typed text goes
                        // through the same Des3Util ECB encryption and the two ciphertexts are
                        // compared. A wrong or empty entry only shows a toast.
                        String pass = Des3Util
                                .encryptThreeDESECB(et.getText().toString());
                        String dbpass = dbUtil.getConfigValue("Password");
                        if (pass.equals(dbpass)) {
                            dbUtil.setConfigValue("runimagepass", "0");
                            rel_setimagepass.setVisibility(View.GONE);
                            dbUtil.setConfigValue("imagepass", "");
                        } else {
                            ToastUtil.toastLong(PassWordManagementView.this,
                                    "密码不正确!");
                        }
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Same password prompt as ClosePassWordDialog, but a match opens SetImageLockView instead
        // of disabling the lock.
        if (v == rel_setimagepass) {
            View view = getInflater().inflate(R.layout.mail_add_feedback, null);
            final EditText et = (EditText) view
                    .findViewById(R.id.mail_add_feedback_content);
            et.setLines(1);
            et.setHint("请输入密码!");
            et.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("请输入登录密码!")
                    .setView(view)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pass = Des3Util.encryptThreeDESECB(et
                                    .getText().toString());
                            String dbpass = dbUtil.getConfigValue("Password");
                            if (pass.equals(dbpass)) {
                                Intent mintent = new Intent();
                                mintent.setClass(PassWordManagementView.this,
                                        SetImageLockView.class);
                                // Passes flog="create" and waits for a result under REQUESTCODE,
                                // so onActivityResult can record the outcome.
                                mintent.putExtra("flog", "create");
                                startActivityForResult(mintent, REQUESTCODE);
                            } else {
                                ToastUtil.toastLong(PassWordManagementView.this,
                                        "密码不正确!");
                            }

                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        } else if (v == rel_setpass) {
            // No password prompt is shown here, because PassWordSetView checks the old password
            // itself.
            startActivity(new Intent(this, PassWordSetView.class));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the stored flag is written. RESULT_OK enables the image lock, and any other result,
        // including RESULT_CANCELED from a back press, leaves it disabled.
        if (requestCode == REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                dbUtil.setConfigValue("runimagepass", "1");
            } else {
                dbUtil.setConfigValue("runimagepass", "0");
            }

        }

    }

}
