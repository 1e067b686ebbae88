// Stand-in for the Facebook SDK's callback manager type.
package a.e;

public interface f {
}
