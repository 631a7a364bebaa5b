/*
 * Lets code ask the platform for a PNG file path; NO_OP always reports that nothing was picked.
 */
package com.evlelor.godsim.platform;

import java.nio.file.Path;
import java.util.Optional;

public interface FilePickerService {
    Optional<Path> pickPngFile();

    FilePickerService NO_OP = Optional::empty;
}
