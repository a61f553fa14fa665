/*
 * Bottom sheet with one button that sends the sign-in request. The button label reflects the
 * stored sign-in flag when the view is created. Tapping calls signIn, which on success stores the
 * returned coin total and the signed-in flag, toasts the reward, posts UpDataSignInEvent and
 * closes the sheet. Server failures and exceptions only show a toast and leave the sheet open.
 */
package com.garvevia.tv.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.event.UpDataSignInEvent;
import com.garvevia.tv.http.ApiResultCallBack;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.RxUtil;
import com.garvevia.tv.util.ToastManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

/**
 * 底部签到框：签到成功后保存金币与签到状态，并发 UpDataSignInEvent
 */
public class SignInBottomDialogFragment extends BottomSheetDialogFragment {

    public static SignInBottomDialogFragment newInstance() {
        return new SignInBottomDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_in, container, false);
        TextView btn = view.findViewById(R.id.tv_sign_in_btn);
        // Only the label depends on the flag; the click handler is attached either way, so a tap
        // still sends the request.
        btn.setText(AppInfoSPManager.getInstance().getisSignIn() ? R.string.mission_signed_in : R.string.mission_sign_in_now);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        return view;
    }

    private void signIn() {
        // Each outcome of the request is routed to one of the three callback methods below.
        HttpApiServiceProvider.getInstance().provideApiService().signIn().compose(RxUtil.<JsonElement>netWorkSchedules()).subscribe(new ApiResultCallBack<JsonElement>() {
            @Override
            protected void onSuccess(JsonElement result, String msg) {
                // The response is read as a JSON object with integer "coin" and "reward" fields.
                JsonObject o = result.getAsJsonObject();
                // "coin" replaces the stored count rather than being added to it.
                AppInfoSPManager.getInstance().setCoin(o.get("coin").getAsInt());
                AppInfoSPManager.getInstance().setIsSignIn(true);
                ToastManager.showToast(App.getContext().getString(R.string.mission_sign_in_ok, o.get("reward").getAsInt()));
                // Saving before posting means subscribers that read AppInfoSPManager on this event
                // already see the new coins and flag.
                EventBus.getDefault().post(new UpDataSignInEvent());
                // The response can arrive after the host's state was saved, so the
                // state-loss-tolerant dismiss is used.
                dismissAllowingStateLoss();
            }

            @Override
            protected void onFail(int code, String msg) {
                ToastManager.showToast(msg);
            }

            @Override
            protected void onException(Throwable e) {
                ToastManager.showToast(App.getContext().getString(R.string.mission_net_error));
            }
        });
    }
}
