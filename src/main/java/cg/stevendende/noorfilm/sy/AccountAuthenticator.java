package cg.stevendende.noorfilm.sy;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Minimal account authenticator with stubbed-out methods, exposed to the
 * system through PopMoviesAuthenticatorService.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    // Simple constructor
    public AccountAuthenticator(Context context) {
        // The base class needs the context; this class keeps no state of its own.
        super(context);
    }

    // Adding accounts is not handled here
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Returns null rather than throwing, so a caller asking to add an account gets no result
        // instead of an exception.
        return null;
    }
    // The user has requested that an existing account be edited.
    // This method isn't implemented by the minimal authenticator
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Every method here except addAccount and confirmCredentials throws, so callers that reach
        // them get an UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    // Ignore attempts to confirm credentials
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Like addAccount, this returns null instead of throwing.
        return null;
    }
    // Auth token labels are not supported
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }
    // Does not provide authtokens
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }
    // Doesn't support updating credentials
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }
    // Does not support special account features
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
