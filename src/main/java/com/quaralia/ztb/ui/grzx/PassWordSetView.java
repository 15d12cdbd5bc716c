/*
 * Changes the login password. The confirm button compares the typed old password with the
 * decrypted stored Password and checks the two new entries. It then sends a request through
 * Handle_Password and keeps the returned task id. refreshUI matches that id and, when validateXML
 * accepts the reply, stores the new password encrypted and closes the page; a checkbox toggles
 * whether the new-password fields are masked.
 */
package com.quaralia.ztb.ui.grzx;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.ztb.bizlogic.grxx.task.Handle_Password;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.HashMap;

public class PassWordSetView extends SuperPhonePage {
    EditText et_old, et_new1, et_new2;
    Button btn_sure;
    /**
     * Id returned by startTask for the pending change request; refreshUI ignores replies whose id
     * differs.
     */
    long updatetasdkid;
    CheckBox cb_shownumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.passwordsetview, "密码修改");
        Initui();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn_sure) {
            // The old password is compared untrimmed, while the new entries are trimmed. So " abc"
            // and "abc " both become "abc" and count as equal, and input made only of spaces
            // counts as empty.
            String old = et_old.getText().toString();
            String db_pass = Des3Util.decryptThreeDESECB(dbUtil
                    .getConfigValue("Password"));
            if (old.equals(db_pass)) {
                String new1 = et_new1.getText().toString().trim();
                String new2 = et_new2.getText().toString().trim();
                if (new1.equals("")) {
                    ToastUtil.toastLong(PassWordSetView.this, "密码不能为空");
                } else if (!new1.equals(new2)) {
                    ToastUtil.toastLong(PassWordSetView.this, "两次密码不同!");
                } else {
                    SetPassword(new1);
                }

            } else {
                ToastUtil.toastLong(PassWordSetView.this, "旧密码不对!");
            }
        }
    }

    /**
     * Shows a progress dialog, then sends the plain new password together with a Validatecode.
     * That code is the MD5 of the decrypted userguid followed directly by the decrypted
     * danweiguid, added to the shared map from getPassMap.
     */
    void SetPassword(String newword) {
        showDialogMiddle("正在修改...");
        HashMap<String, Object> paras = getPassMap();
        paras.put("NewPassword", newword);
        String idString = Des3Util.decryptThreeDESECB(dbUtil
                .getConfigValue("userguid"));
        String danweiString = Des3Util.decryptThreeDESECB(dbUtil
                .getConfigValue("danweiguid"));
        paras.put("Validatecode", MD5Util.MD5Encode(idString + danweiString));
        updatetasdkid = new Handle_Password(this, paras).startTask();
    }

    @Override
    @Deprecated
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        if (taskId == updatetasdkid) {
            if (validateXML(obj)) {
                ToastUtil.toastLong(this, "密码修改成功");
                // The saved value is read again from et_new1 and trimmed, the same steps onClick
                // used before sending. It is stored in encrypted form so later checks here and in
                // PassWordManagementView compare like with like.
                dbUtil.setConfigValue("Password", Des3Util
                        .encryptThreeDESECB(et_new1.getText().toString().trim()));
                finish();
            } else {
                ToastUtil.toastLong(this, "密码修改失败");
            }
        }
    }

    void Initui() {
        btn_sure = (Button) findViewById(R.id.passwordset_makesure_btn);
        btn_sure.setOnClickListener(this);
        cb_shownumber = (CheckBox) findViewById(R.id.cb_passwordset_shownumber);
        // The listener uses et_new1 and et_new2, which are assigned further down this method; it
        // fires only on a user toggle, after Initui has returned.
        cb_shownumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button,
                    boolean isChecked) {
                if (isChecked) {
                    // 如果选中，显示密码
                    et_new1.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    et_new2.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    // 否则隐藏密码
                    et_new1.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    et_new2.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        });

        et_new1 = (EditText) findViewById(R.id.updateinfo_new1_et);
        et_new2 = (EditText) findViewById(R.id.updateinfo_new2_et);
        et_old = (EditText) findViewById(R.id.updateinfo_old_et);
    }

}
