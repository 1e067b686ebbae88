// Stand-in for the Facebook SDK's login result: the token and the granted permissions.
package a.e.d0;

import com.facebook.AccessToken;

import java.util.Set;

public final class p_2 {
    public final AccessToken a;
    public final Set<String> c;

    public p_2(AccessToken token, Set<String> grantedPermissions) {
        this.a = token;
        this.c = grantedPermissions;
    }
}
