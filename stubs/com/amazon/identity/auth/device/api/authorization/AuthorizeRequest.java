/*
 * Stand-in for Login with Amazon's AuthorizeRequest: what one authorization asks for.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuthorizeRequest {
    public enum GrantType {
        AUTHORIZATION_CODE
    }

    public final RequestContext requestContext;
    public final List<Scope> scopes;
    public final String codeChallenge;
    public final String codeChallengeMethod;

    private AuthorizeRequest(Builder builder) {
        requestContext = builder.requestContext;
        scopes = builder.scopes;
        codeChallenge = builder.codeChallenge;
        codeChallengeMethod = builder.codeChallengeMethod;
    }

    public static final class Builder {
        private final RequestContext requestContext;
        private final List<Scope> scopes = new ArrayList<>();
        private String codeChallenge;
        private String codeChallengeMethod;

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScopes(Scope... scopes) {
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        /** This stand-in never returns user data, so the flag changes nothing. */
        public Builder shouldReturnUserData(boolean returnUserData) {
            return this;
        }

        /** The code grant is the only one here: the request always asks for a code. */
        public Builder forGrantType(GrantType grantType) {
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
            this.codeChallenge = codeChallenge;
            this.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        /** One sign-in page serves every region here, so the flag changes nothing. */
        public Builder splitSignInForSubRegion(boolean splitSignIn) {
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(this);
        }
    }
}
