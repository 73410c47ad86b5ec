/*
 * Stand-in for Dropbox's sign-in page (a sign-in service, not rebuilt): given the sign-in request
 * that the SDK's AuthActivity sends out (a VIEW intent whose URL carries the app key and the state
 * nonce), it signs the user in at once and answers with the redirect that the SDK expects,
 * carrying an access token that the server replacement issued.
 */
package standin;

import android.content.Intent;
import android.net.Uri;

public class DropboxSignIn {
    private final DropboxServer server;

    public DropboxSignIn(DropboxServer server) {
        this.server = server;
    }

    public Intent answer(Intent signInRequest) {
        Uri request = signInRequest.getData();
        Uri redirect = new Uri.Builder()
                .scheme("db-" + request.getQueryParameter("k"))
                .authority("1")
                .path("/connect")
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", server.issueToken())
                .appendQueryParameter("uid", "1")
                .appendQueryParameter("state", request.getQueryParameter("state"))
                .build();
        return new Intent(Intent.ACTION_VIEW, redirect);
    }
}
