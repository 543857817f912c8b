/*
 * String constants for the JSON text form: the plain literals, and the "$"-prefixed key names used
 * alongside them.
 */
package com.calnolio.base.scotty._internal;

final class JsonTokens {

  /**
   * The class only holds constants, so it is never instantiated.
   */
  private JsonTokens() {
  }

  static final String NULL = "null";
  static final String TRUE = "true";
  static final String FALSE = "false";
  /**
   * NaN and the two infinities are not valid JSON number literals, so they get their own text
   * tokens.
   */
  static final String NAN = "NaN";
  static final String INFINITY = "Infinity";
  static final String NEG_INFINITY = "-Infinity";

  static final String REF = "$ref";
  static final String NUMBER = "$number";

  static final String MAP = "$map";
  static final String BOOLEANS = "$booleans";
  static final String BYTES = "$bytes";
  static final String LIST = "$list";

  static final String SECRET = "$secret";

  static final String SEQ = "$seq";
  static final String INTS = "$ints";
  static final String LONGS = "$longs";
  static final String DOUBLES = "$doubles";

  static final String BYTE = "$byte";
  static final String INT = "$int";
  static final String LONG = "$long";
  static final String DOUBLE = "$double";
}
