// Replacement for Luban's CompressionPredicate (top.zibin.luban): whether a file is compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
