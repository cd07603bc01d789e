/*
 * Thin static wrappers over the platform credential API. Callers can build a GetCredentialRequest
 * from a bundle, add options such as a Google ID token option, and mark an option as needing a
 * system provider. They then start the request through getCredential. The result arrives on the
 * given receiver through the given executor.
 */
package app.ui;

import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;

import local.bwb.MainActivity;

public abstract class CredentialRequests {
   public static CredentialOption.Builder setSystemRequired(CredentialOption.Builder builder) {
      // Returns the same builder, so calls can be chained.
      return builder.setIsSystemProviderRequired(true);
   }

   public static CredentialOption.Builder newGoogleIdOption(Bundle bundle, Bundle bundle2) {
      // The first bundle is the request data and the second the candidate query data, in the order
      // the platform constructor takes them.
      return new CredentialOption.Builder("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", bundle, bundle2);
   }

   public static GetCredentialRequest.Builder newRequest(Bundle bundle) {
      return new GetCredentialRequest.Builder(bundle);
   }

   public static void noop() {
   }

   public static void getCredential(CredentialManager manager, MainActivity activity, GetCredentialRequest request, Executor executor, OutcomeReceiver receiver) {
      // The cancellation signal is passed as null.
      manager.getCredential(activity, request, null, executor, receiver);
   }

   public static void addOption(GetCredentialRequest.Builder builder, CredentialOption credentialOption) {
      builder.addCredentialOption(credentialOption);
   }

   public static void reset() {
   }
}
