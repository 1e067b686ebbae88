// Stand-in for the Facebook SDK's callback: a(result) on success, a() on cancel, a(error) on error.
package a.e;

import com.facebook.FacebookException;

public interface i_2<T> {
    void a(T result);

    void a();

    void a(FacebookException error);
}
