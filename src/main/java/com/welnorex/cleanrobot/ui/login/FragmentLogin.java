/*
 * Base for the two login pages. A subclass inflates its layout and passes the ids of the shared
 * views to bindForm. bindForm wires the field edits and the agreement tick so the login button is
 * enabled only when both fields and the tick allow it. The tick's state lives in the static
 * ActivityWelcome.FLAG_SURE, so setProtocolStatus lets one page pick up a change made on the
 * other. Subclasses check the account with accountType and report errors through showErrorTip.
 * onDestroyView drops every view reference, so the null checks here turn later calls into no-ops.
 */
package com.welnorex.cleanrobot.ui.login;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;

/**
 * What the two login pages of ActivityWelcome share: the account field and a second field
 * (password or code), the agreement tick, the login button and the red tip under the form.
 */
public abstract class FragmentLogin extends Fragment implements View.OnClickListener {
    protected EditText edt_account;
    protected EditText edt_second;
    /**
     * Enabled or disabled only by updateLoginButton. It is null outside the view's lifetime.
     */
    private Button btn_login;
    private CheckBox cb_protocol;
    private RelativeLayout rl_error;

    /** Finds the page's common views and wires them; login clicks come to onClick. */
    protected void bindForm(View view, int account, int second, int login, int protocol, int error) {
        edt_account = view.findViewById(account);
        edt_second = view.findViewById(second);
        btn_login = view.findViewById(login);
        cb_protocol = view.findViewById(protocol);
        rl_error = view.findViewById(error);
        btn_login.setText(R.string.login);
        // Clicks go to the subclass's onClick, which tells its controls apart by view id.
        btn_login.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the shown tip and re-evaluates the login button.
                removeErrorTip();
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edt_account.addTextChangedListener(watcher);
        edt_second.addTextChangedListener(watcher);
        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shared by both login pages, so the tick follows the user across tabs.
                ActivityWelcome.FLAG_SURE = isChecked;
                updateLoginButton();
            }
        });
        // Restores the shared tick before the page is used. setChecked fires the listener only
        // when the state changes, and updateLoginButton runs either way.
        setProtocolStatus();
    }

    /**
     * Same account rules as ActivityFindPsd: an e-mail must pass the strict check, anything else
     * must be a mobile number.
     *
     * @return 4 for a valid e-mail, 3 for a valid mobile number, 0 (after a toast) otherwise.
     */
    protected int accountType(String account) {
        // Whichever branch decides, a rejected account gets exactly one toast and falls through to
        // 0. Callers must stop when they get 0.
        if (TextUtils.isEmpty(account)) {
            RobotToast.getInsance().show(getString(R.string.account_not_null));
        } else if (CheckUtil.isEmail(account)) {
            if (CheckUtil.isCorrecetEmail(account)) return 4;
            RobotToast.getInsance().show(getString(R.string.input_correct_email));
        } else {
            if (CheckUtil.checkMobile(account)) return 3;
            RobotToast.getInsance().show(getString(R.string.input_correct_number));
        }
        return 0;
    }

    /**
     * Login is possible once both fields hold text and the agreement is ticked.
     */
    private void updateLoginButton() {
        // Does nothing once onDestroyView has cleared the views.
        if (btn_login == null) return;
        // Whitespace alone does not count as text, matching the trim the login click applies.
        btn_login.setEnabled(cb_protocol.isChecked()
                && edt_account.getText().toString().trim().length() > 0
                && edt_second.getText().toString().trim().length() > 0);
    }

    /**
     * Shows the agreement tick as last set on either page and refreshes the login button.
     */
    public void setProtocolStatus() {
        if (cb_protocol == null) return;
        cb_protocol.setChecked(ActivityWelcome.FLAG_SURE);
        updateLoginButton();
    }

    /**
     * The red tip under the form. Ignored while the page has no view.
     */
    protected void showErrorTip(String errorTip) {
        if (rl_error == null || getActivity() == null) return;
        // Clearing first keeps at most one tip on screen.
        removeErrorTip();
        TextView error_tv = new TextView(getActivity());
        error_tv.setText(errorTip);
        error_tv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the tip first among rl_error's children.
        rl_error.addView(error_tv, 0, params);
    }

    protected void removeErrorTip() {
        // Every child of rl_error is removed, not only a tip added here.
        if (rl_error != null && rl_error.getChildCount() > 0) {
            rl_error.removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that calls made after the view is gone hit the null guards instead of stale
        // views.
        edt_account = null;
        edt_second = null;
        btn_login = null;
        cb_protocol = null;
        rl_error = null;
    }
}
