/*
 * Lets the user choose one PNG file through a native dialog picked by the os.name property. It
 * returns the absolute, normalized path, or an empty Optional when the dialog closes without a
 * choice. macOS runs an AppleScript through osascript, Windows runs PowerShell, and every other
 * system runs zenity; each goes through runPathCommand, which waits for the process and turns its
 * stdout into a path. On Windows and zenity, an IOException or interruption falls back to a Swing
 * chooser, while on macOS it is rethrown as IllegalStateException.
 */
package com.evlelor.godsim.desktop;

import com.evlelor.godsim.platform.FilePickerService;
import com.evlelor.godsim.util.DevLogger;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class DesktopFilePicker implements FilePickerService {
    /**
     * Upper bound on how long a native dialog process may stay open before it is killed and
     * treated as failed.
     */
    private static final long PICKER_TIMEOUT_SECONDS = 300L;

    @Override
    public Optional<Path> pickPngFile() {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        DevLogger.info("PNG", "Desktop-Dateidialog gestartet / os=" + osName);
        // Unlike the other branches, a macOS failure is not retried with Swing.
        if (osName.contains("mac")) {
            try {
                return pickViaAppleScript();
            } catch (IOException | InterruptedException ex) {
                throw new IllegalStateException("macOS-Dateidialog konnte nicht geoeffnet werden", ex);
            }
        }
        if (osName.contains("win")) {
            try {
                return pickViaPowerShell();
            } catch (IOException | InterruptedException ex) {
                DevLogger.warn("PNG", "PowerShell-Dateidialog fehlgeschlagen, falle auf Swing zurueck / " + ex.getMessage());
            }
        } else {
            try {
                return pickViaZenity();
            } catch (IOException | InterruptedException ex) {
                DevLogger.warn("PNG", "Zenity-Dateidialog fehlgeschlagen, falle auf Swing zurueck / " + ex.getMessage());
            }
        }
        // Reached only after a Windows or zenity failure, or for nothing else; any Throwable here,
        // including the headless case, becomes an IllegalStateException.
        try {
            return pickViaSwing();
        } catch (Throwable throwable) {
            DevLogger.error("PNG", "Swing-Dateidialog fehlgeschlagen / " + throwable);
            throw new IllegalStateException("Kein funktionierender Desktop-Dateidialog verfuegbar", throwable);
        }
    }

    private Optional<Path> pickViaAppleScript() throws IOException, InterruptedException {
        // Error -128 is the user cancelling, so the script returns an empty string; runPathCommand
        // then sees exit code 0 with blank output and returns empty.
        String script = String.join("\n",
            "try",
            "POSIX path of (choose file with prompt \"PNG-Karte laden\" of type {\"public.png\"})",
            "on error number -128",
            "return \"\"",
            "end try"
        );
        return runPathCommand(List.of("osascript", "-e", script), "AppleScript", false);
    }

    private Optional<Path> pickViaPowerShell() throws IOException, InterruptedException {
        // Stdout is forced to UTF-8 without a byte order mark so it matches the UTF-8 reader in
        // runPathCommand; on cancel the script prints nothing, which yields empty.
        String command = "Add-Type -AssemblyName System.Windows.Forms; "
            + "[Console]::OutputEncoding = New-Object System.Text.UTF8Encoding $false; "
            + "$dialog = New-Object System.Windows.Forms.OpenFileDialog; "
            + "$dialog.Filter = 'PNG files (*.png)|*.png'; "
            + "$dialog.Multiselect = $false; "
            + "if ($dialog.ShowDialog() -eq 'OK') { Write-Output $dialog.FileName }";
        return runPathCommand(List.of("powershell", "-NoProfile", "-Command", command), "PowerShell", false);
    }

    private Optional<Path> pickViaZenity() throws IOException, InterruptedException {
        // Passing true makes exit code 1 count as a cancel rather than an error.
        return runPathCommand(
            List.of("zenity", "--file-selection", "--title=PNG-Karte laden", "--file-filter=*.png"),
            "Zenity",
            true
        );
    }

    private Optional<Path> pickViaSwing() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            throw new IllegalStateException("Desktop-Dateidialog nicht verfuegbar / headless");
        }
        // One-element array so the lambda run on the event thread can hand its result back.
        Path[] selected = new Path[1];
        // Blocks the caller until the dialog has closed on the Swing event thread.
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("PNG-Karte laden");
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setFileFilter(new FileNameExtensionFilter("PNG-Dateien", "png"));
            int result = chooser.showOpenDialog(null);
            if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
                selected[0] = chooser.getSelectedFile().toPath().toAbsolutePath().normalize();
            }
        });
        if (selected[0] != null) {
            DevLogger.info("PNG", "Dateidialog Auswahl / " + selected[0]);
        } else {
            DevLogger.info("PNG", "Dateidialog ohne Auswahl geschlossen");
        }
        return Optional.ofNullable(selected[0]);
    }

    private Optional<Path> runPathCommand(List<String> command, String source, boolean treatExitOneAsCancel) throws IOException, InterruptedException {
        // Stderr goes to this process's own stderr, so only stdout is parsed as the path.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        boolean finished = process.waitFor(PICKER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (!finished) {
            // The process is killed before throwing so no dialog is left running.
            process.destroyForcibly();
            throw new IOException(source + "-Dateidialog Timeout");
        }
        String output;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            // Lines are joined with newlines and trimmed, so output "/home/u/map.png\n" becomes
            // "/home/u/map.png".
            output = reader.lines().reduce("", (left, right) -> left.isEmpty() ? right : left + "\n" + right).trim();
        }
        int exitCode = process.exitValue();
        // Checked before the general non-zero test; otherwise exit 1 would throw and trigger the
        // Swing fallback.
        if (treatExitOneAsCancel && exitCode == 1) {
            DevLogger.info("PNG", source + "-Dateidialog ohne Auswahl geschlossen");
            return Optional.empty();
        }
        if (exitCode != 0) {
            throw new IOException(source + "-Dateidialog Rueckgabecode " + exitCode + " / output=" + output);
        }
        if (output.isBlank()) {
            DevLogger.info("PNG", source + "-Dateidialog ohne Auswahl geschlossen");
            return Optional.empty();
        }
        Path selected = Path.of(output).toAbsolutePath().normalize();
        DevLogger.info("PNG", "Dateidialog Auswahl / " + selected);
        return Optional.of(selected);
    }
}
