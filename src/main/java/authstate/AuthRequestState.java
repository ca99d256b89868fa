/*
 * Holds one authorization's progress as a parcelable value: the launch fields come from the
 * constructor, and the flags and stop counter start false and zero until the activity sets them.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * is how the platform rebuilds the object from a bundle.
 */
package authstate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The state of one authorization in AuthActivity. It travels under "AuthRequest" in the launch
 * intent and in the saved instance state, so every field survives parcelling. codeVerifier holds
 * the value sent with the "S256" method, that is the code challenge.
 */
public class AuthRequestState implements Parcelable {
    public String stitchingId;
    public List<String> scopes;
    public String codeVerifier;
    public boolean cancelled;
    public boolean userDenied;
    public boolean stopped;
    public int stopCount;
    public boolean newIntentReceived;
    public boolean authorizeStarted;

    public AuthRequestState(String stitchingId, List<String> scopes, String codeVerifier) {
        this.stitchingId = stitchingId;
        this.scopes = scopes;
        this.codeVerifier = codeVerifier;
    }

    protected AuthRequestState(Parcel in) {
        stitchingId = in.readString();
        // Pairs with writeStringList; a null scope list is written as a -1 length and read back as
        // null.
        scopes = in.createStringArrayList();
        codeVerifier = in.readString();
        // Each boolean travels as an int, 1 for true and 0 for false, so any non-zero value reads
        // as true.
        cancelled = in.readInt() != 0;
        userDenied = in.readInt() != 0;
        stopped = in.readInt() != 0;
        stopCount = in.readInt();
        newIntentReceived = in.readInt() != 0;
        authorizeStarted = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stitchingId);
        dest.writeStringList(scopes);
        dest.writeString(codeVerifier);
        dest.writeInt(cancelled ? 1 : 0);
        dest.writeInt(userDenied ? 1 : 0);
        dest.writeInt(stopped ? 1 : 0);
        dest.writeInt(stopCount);
        dest.writeInt(newIntentReceived ? 1 : 0);
        dest.writeInt(authorizeStarted ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthRequestState> CREATOR = new Creator<AuthRequestState>() {
        @Override
        public AuthRequestState createFromParcel(Parcel in) {
            return new AuthRequestState(in);
        }

        @Override
        public AuthRequestState[] newArray(int size) {
            return new AuthRequestState[size];
        }
    };
}
