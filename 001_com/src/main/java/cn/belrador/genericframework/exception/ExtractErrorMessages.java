/*
 * Fixed message strings, one for each extraction or dex installation step that can fail, kept as
 * public constants for shared use.
 */
package cn.belrador.genericframework.exception;

public class ExtractErrorMessages {
    public static final String extractFailMessage = "extract fail";
    public static final String extractDexFileFailMessage = "extractDexFile fail";
    public static final String getDexLibFileFailMessage = "getDexLibFile fail";
    public static final String installDexesFailMessage = "installDexes fail";
    public static final String unzipClassdexFailMessage = "unzipClassdex fail";
}
