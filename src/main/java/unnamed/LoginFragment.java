/*
 * Shows the sign-in buttons and drives a login. A button sets the in-progress flag and broadcasts
 * the start action, then hands off to the SSO helper or the Google sign-in activity. A listener
 * kept for the fragment's whole life turns broadcast events into a spinner with disabled buttons,
 * re-enabled buttons on failure, or, on success, an optional onboarding screen and then finishing
 * the activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.login.LoginActivity;
import com.brirotix.login.migallery.GalleryLoginButton;
import com.brirotix.login.migallery.micromax.MicromaxSso;
import com.brirotix.login.onboarding.OnboardingActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/** The sign-in screen of the login route. */
public class LoginFragment extends Fragment {
    public static final String ARG_SKIP_AUTOUPLOAD_TIP = "skip_autoupload_tip";
    /**
     * Request code that lets onActivityResult pick out the Google result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    private View progress;
    private ViewGroup buttons;

    /**
     * Held in a field so the same instance is registered in onCreate and removed in onDestroy,
     * covering the fragment's life rather than its view's.
     */
    private final LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public FragmentManager getDialogFragmentManager() {
            return getChildFragmentManager();
        }

        @Override
        public boolean isHostActive() {
            // Broadcasts arrive as posted tasks, so one can land after the fragment has left its
            // activity; isAdded drops those.
            return isAdded();
        }

        @Override
        public void onLoginStarted() {
            showProgress(true);
        }

        @Override
        public void onLoginFailed() {
            showProgress(false);
        }

        @Override
        public void onLoginSucceeded() {
            // Onboarding opens only when the caller did not ask to skip the tip and onboarding is
            // enabled; requireArguments throws if the fragment was created without arguments.
            if (!requireArguments().getBoolean(ARG_SKIP_AUTOUPLOAD_TIP)
                    && PermissionManager.get(requireContext()).isOnboardingEnabled()) {
                startActivity(new Intent(requireContext(), OnboardingActivity.class));
            }
            requireActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcaster.getInstance().register(loginListener);
    }

    @Override
    public void onDestroy() {
        LocalBroadcaster.getInstance().unregister(loginListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = view.findViewById(R.id.login_progress);
        buttons = view.findViewById(R.id.login_buttons);
        setupSsoButton(view.findViewById(R.id.login_button_micromax), MicromaxSso.MICROMAX);
        setupSsoButton(view.findViewById(R.id.login_button_yu), MicromaxSso.YU);
        GalleryLoginButton google = view.findViewById(R.id.login_button_google);
        google.setStyle(2, true);
        google.setOnClickListener(v -> startGoogleSignIn());
    }

    private void setupSsoButton(GalleryLoginButton button, int provider) {
        // The style's second argument is true when no account for that provider exists on the
        // device.
        button.setStyle(provider, !MicromaxSso.hasAccount(requireContext(), provider));
        button.setOnClickListener(v -> {
            // The flag and the start broadcast come before the SSO request, so the progress state
            // shows while that flow runs.
            SettingsRepository.get(requireContext()).setLoginInProgress(true);
            LocalBroadcaster.getInstance().broadcast(LoginFlow.ACTION_LOGIN_STARTED);
            MicromaxSso.requestLogin(requireContext(), provider);
        });
    }

    private void startGoogleSignIn() {
        SettingsRepository.get(requireContext()).setLoginInProgress(true);
        LocalBroadcaster.getInstance().broadcast(LoginFlow.ACTION_LOGIN_STARTED);
        // The cast requires the host to be LoginActivity, which supplies the Google API client.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(((LoginActivity) requireActivity()).getGoogleApiClient()),
                REQUEST_GOOGLE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GOOGLE_SIGN_IN) {
            return;
        }
        // A null intent yields no result and takes the failure branch.
        GoogleSignInResult result = data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            // Only the server auth code is passed on; LoginFlow clears the in-progress flag
            // itself.
            LoginFlow.signIn(LoginFlow.PROVIDER_GOOGLE, result.getSignInAccount().getServerAuthCode());
        } else {
            Logger.error("LoginFragment", "Google sign-in failed: %s", result == null ? "no result" : result.getStatus());
            // The failure branch clears the flag and broadcasts the failure itself, matching what
            // LoginFlow does when an exchange is refused.
            SettingsRepository.get(requireContext()).setLoginInProgress(false);
            LocalBroadcaster.getInstance().broadcast(LoginFlow.ACTION_LOGIN_FAILED);
        }
    }

    private void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        // Every child of the button row is disabled while progress shows and enabled again when it
        // hides.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setEnabled(!show);
        }
    }
}
