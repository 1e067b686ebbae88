/*
 * Macro that hashes its ARG0 parameter with MessageDigest and yields the digest encoded by a_2.b.
 * The algorithm defaults to MD5 and the input format to text. A base16 input is first converted by
 * a_2.a. An absent argument, an unknown input format, or an algorithm the platform lacks each
 * yields v3.e.
 */
package app.tagmanager;

import app.tagmanager.i1;
import app.tagmanager.j0;
import app.tagmanager.v3;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class HashMacro extends j0 {
  public static final String ID = a.g.a.b.h.g.a_2.HASH.a;
  public static final String ARG0_KEY = a.g.a.b.h.g.y.ARG0.a;
  public static final String ALGORITHM_KEY = a.g.a.b.h.g.y.ALGORITHM.a;
  public static final String INPUT_FORMAT_KEY = a.g.a.b.h.g.y.INPUT_FORMAT.a;

  public HashMacro() {
    super(ID, ARG0_KEY);
  }

  @Override
  public final a.g.a.b.h.g.l2 a(Map<String, a.g.a.b.h.g.l2> parameters) {
    a.g.a.b.h.g.l2 argument = parameters.get(ARG0_KEY);
    // This check comes first, so an absent argument or one already equal to v3.e is never hashed.
    if (argument == null || argument == v3.e) {
      return v3.e;
    }
    String argumentString = v3.a(argument);
    a.g.a.b.h.g.l2 algorithm = parameters.get(ALGORITHM_KEY);
    String algorithmString = algorithm == null ? "MD5" : v3.a(algorithm);
    a.g.a.b.h.g.l2 inputFormat = parameters.get(INPUT_FORMAT_KEY);
    String inputFormatString = inputFormat == null ? "text" : v3.a(inputFormat);
    byte[] bytes;
    if ("text".equals(inputFormatString)) {
      // getBytes() uses the platform default charset to encode the text.
      bytes = argumentString.getBytes();
    } else if ("base16".equals(inputFormatString)) {
      bytes = a.g.a.b.d.l.u.a_2.a(argumentString);
    } else {
      String message = "Hash: unknown input format: " + inputFormatString;
      int ignored = i1.a.a;
      return v3.e;
    }
    try {
      // The name is passed to MessageDigest as given; for example "SHA-256" works when a provider
      // offers it, and an unknown name ends in the catch below.
      MessageDigest digester = MessageDigest.getInstance(algorithmString);
      digester.update(bytes);
      return v3.b(a.g.a.b.d.l.u.a_2.b(digester.digest()));
    } catch (NoSuchAlgorithmException e) {
      String message = "Hash: unknown algorithm: " + algorithmString;
      int ignored = i1.a.a;
      return v3.e;
    }
  }

  @Override
  public final boolean a() {
    return true;
  }
}
