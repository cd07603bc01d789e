/*
 * Stand-in for Android's credential service with Google's provider behind it, for Robolectric,
 * whose credential service has no provider that answers. Registered as the "credential" system
 * service, it answers a Google ID token request with a token carrying the request's client id and
 * nonce, and any other request with "no credential". It signs nothing and asks no server.
 */
package standin;

import android.content.ComponentName;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CreateCredentialRequest;
import android.credentials.Credential;
import android.credentials.CredentialOption;
import android.credentials.CredentialProviderInfo;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.credentials.IClearCredentialStateCallback;
import android.credentials.ICreateCredentialCallback;
import android.credentials.ICredentialManager;
import android.credentials.IGetCandidateCredentialsCallback;
import android.credentials.IGetCredentialCallback;
import android.credentials.IPrepareGetCredentialCallback;
import android.credentials.ISetEnabledProvidersCallback;
import android.credentials.RegisterCredentialDescriptionRequest;
import android.credentials.UnregisterCredentialDescriptionRequest;
import android.os.Bundle;
import android.os.ICancellationSignal;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class GoogleIdTokenProvider extends ICredentialManager.Stub {
    private static final String GOOGLE = "com.google.android.libraries.identity.googleid.";

    @Override
    public ICancellationSignal executeGetCredential(GetCredentialRequest request, IGetCredentialCallback callback, String callingPackage) throws RemoteException {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (!option.getType().equals(GOOGLE + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) continue;
            Bundle asked = option.getCredentialRetrievalData();
            String payload = "{\"iss\":\"https://accounts.google.com\",\"aud\":\"" + asked.getString(GOOGLE + "BUNDLE_KEY_SERVER_CLIENT_ID")
                    + "\",\"nonce\":\"" + asked.getString(GOOGLE + "BUNDLE_KEY_NONCE")
                    + "\",\"sub\":\"1\",\"email\":\"user@localhost\"}";
            Bundle data = new Bundle();
            data.putString(GOOGLE + "BUNDLE_KEY_ID", "user@localhost");
            // Google's provider returns a signed token; here the header names alg none and the
            // signature part is empty, so a check of the signature fails.
            data.putString(GOOGLE + "BUNDLE_KEY_ID_TOKEN", part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload) + ".");
            callback.onResponse(new GetCredentialResponse(new Credential(GOOGLE + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", data)));
            return null;
        }
        callback.onError(GetCredentialException.TYPE_NO_CREDENTIAL, "No credential of the asked type");
        return null;
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public ICancellationSignal executePrepareGetCredential(GetCredentialRequest request, IPrepareGetCredentialCallback prepare, IGetCredentialCallback callback, String callingPackage) {
        return null;
    }

    @Override
    public ICancellationSignal executeCreateCredential(CreateCredentialRequest request, ICreateCredentialCallback callback, String callingPackage) {
        // The callback is never called, so a caller waiting on it gets no answer; the platform
        // service answers through the callback.
        return null;
    }

    @Override
    public ICancellationSignal getCandidateCredentials(GetCredentialRequest request, IGetCandidateCredentialsCallback callback, IBinder client, String callingPackage) {
        return null;
    }

    @Override
    public ICancellationSignal clearCredentialState(ClearCredentialStateRequest request, IClearCredentialStateCallback callback, String callingPackage) {
        return null;
    }

    @Override
    public void setEnabledProviders(List<String> primary, List<String> providers, int userId, ISetEnabledProvidersCallback callback) {
    }

    @Override
    public void registerCredentialDescription(RegisterCredentialDescriptionRequest request, String callingPackage) {
    }

    @Override
    public void unregisterCredentialDescription(UnregisterCredentialDescriptionRequest request, String callingPackage) {
    }

    @Override
    public boolean isEnabledCredentialProviderService(ComponentName component, String callingPackage) {
        return false;
    }

    @Override
    public List<CredentialProviderInfo> getCredentialProviderServices(int userId, int providerFilter) {
        // No providers are listed, unlike the platform service, which lists the installed ones.
        return Collections.emptyList();
    }

    @Override
    public List<CredentialProviderInfo> getCredentialProviderServicesForTesting(int providerFilter) {
        return Collections.emptyList();
    }

    @Override
    public boolean isServiceEnabled() {
        return true;
    }
}
