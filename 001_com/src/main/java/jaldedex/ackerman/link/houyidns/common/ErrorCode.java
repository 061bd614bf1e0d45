/*
 * Enumerates error codes, each carrying a numeric string that value() returns. Values are not
 * unique across prefixes: BE_201 and HDNS_201 both return the same code.
 */
package jaldedex.ackerman.link.houyidns.common;

public enum ErrorCode {
    BE_201("201"),
    BE_202("202"),
    BE_203("203"),
    BE_204("204"),
    BE_205("205"),
    HDNS_101("101"),
    HDNS_102("102"),
    HDNS_103("103"),
    HDNS_104("104"),
    HDNS_201("201"),
    HDNS_301("301"),
    HDNS_302("302"),
    HDNS_303("303"),
    HDNS_401("401");

    private String code;

    ErrorCode(String code) {
        this.code = code;
    }

    public String value() {
        return this.code;
    }
}
