/*
 * Stand-in for Login with Amazon's InternalAuthManager: the app's client id and redirect URI.
 */
package com.amazon.identity.auth.device.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class InternalAuthManager {
    private final Context context;

    private InternalAuthManager(Context context) {
        this.context = context;
    }

    public static InternalAuthManager getInstance(Context context) {
        return new InternalAuthManager(context.getApplicationContext());
    }

    /** The first line of the merchant's "api_key.txt" asset; "Invalid API Key" without one. */
    public String getClientId() throws AuthError {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("api_key.txt"), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line != null && !line.trim().isEmpty()) {
                return line.trim();
            }
        } catch (IOException e) {
            // No asset: reported below like an empty one.
        }
        throw new AuthError("Invalid API Key");
    }

    public String getRedirectURI(Context context) {
        return "amzn://" + context.getPackageName();
    }
}
