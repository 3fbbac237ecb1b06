// Replacement for Luban's OnRenameListener (top.zibin.luban): the compressed file's name.
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
