package com.wellato.fsa.util;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;

/**
 * File system access through Apache Commons VFS, so that a path may name a local folder or a
 * mounted or remote file system.
 */
public final class FSAUtils {

    private FSAUtils() {
    }

    /**
     * @return false for a path that is not set
     * @throws FileSystemException when the path cannot be resolved
     */
    public static boolean checkIfPathExists(final String path) throws FileSystemException {
        if (path == null) {
            return false;
        }
        try (FileObject file = VFS.getManager().resolveFile(path)) {
            return file.exists();
        }
    }
}
