package auth.listener;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;

import java.util.HashMap;

/**
 * An implementation of {@link APIListener} that forwards results to a wrapped {@link Listener},
 * turning the profile bundle into a {@link User} on success.
 */
public final class AuthListenerAdapter implements APIListener {

  public final Listener listener;

  public AuthListenerAdapter(Listener listener) {
    this.listener = listener;
  }

  @Override
  public final void onSuccess(Bundle bundle) {
    Bundle profile = bundle.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
    // Copies every profile entry into a string map for User; Bundle.getString returns null for a
    // value stored as another type, so such keys map to null.
    HashMap<String, String> map = new HashMap<>(profile.size());
    for (String key : profile.keySet()) {
      map.put(key, profile.getString(key));
    }
    // The adapter only converts; the wrapped listener receives the User and any AuthError
    // unchanged.
    User user = new User(map);

    listener.onSuccess(user);
  }

  @Override
  public final void onError(AuthError error) {
    listener.onError(error);
  }
}
