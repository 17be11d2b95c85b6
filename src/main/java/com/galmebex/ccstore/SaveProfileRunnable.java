/*
 * Gathers the save request on the UI thread, where EditText contents and the drawing cache can be
 * read. The form fields go into appState.formParams and avatarView's drawing cache becomes
 * fragment.avatarBitmap; UploadAvatarTask reads both when it runs.
 */
package com.galmebex.ccstore;

import java.util.HashMap;
import java.util.Map;

final class SaveProfileRunnable implements Runnable {
    final ProfileEditFragment fragment;

    SaveProfileRunnable(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Map<String, String> formParams = new HashMap<>(5);
                formParams.put("account", "" + fragment.appState.account);
                formParams.put("action", "edit");
                formParams.put("writer_nickname", "" + fragment.nicknameInput.getText().toString());
                formParams.put("writer_avatar", "");
                // Each newline becomes CRLF, so "a\nb" is sent as "a\r\nb". writer_avatar is an
                // empty text part here, while the image travels in the file part that
                // UploadAvatarTask writes first under the same name.
                formParams.put("writer_description", String.valueOf(fragment.introInput.getText().toString().replaceAll("\\n", "\r\n")));
                fragment.appState.formParams = formParams;
                fragment.avatarView.setDrawingCacheEnabled(true);
                fragment.avatarBitmap = fragment.avatarView.getDrawingCache();
                (fragment.new UploadAvatarTask()).execute(new String[0]);
            }
        });
    }
}
