/*
 * Maps API type strings to constants. fromValue matches the value exactly, also accepts "articles"
 * as ARTICLE, and returns UNKNOWN for null or unmatched strings.
 */
package app.data;

public enum ObjectType {
  THING("thing"),
  USER("user"),
  SHOP("shop"),
  FLIST("fancylist"),
  ARTICLE("article"),
  SHOPCOLLECTION("shopcollection"),
  UNKNOWN("");

  public final String value;

  ObjectType(String value) {
    this.value = value;
  }

  public static ObjectType fromValue(String value) {
    if (value == null) {
      return ObjectType.UNKNOWN;
    }
    for (ObjectType type : values()) {
      if (type.value.equals(value)) {
        return type;
      }
    }
    if (value.equals("articles")) {
      return ObjectType.ARTICLE;
    }
    return ObjectType.UNKNOWN;
  }

}
