// Stand-in for the retired Google+ client: a handle the share builder takes; it never connects.
package com.google.android.gms.plus;

public final class PlusClient {
}
