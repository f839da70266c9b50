/*
 * Shows a modal settings window that seeds its controls from a properties file in the launcher
 * base directory and writes them back on Save. loadSettings lays defaults under the file's values.
 * saveSettings reloads the file before writing, so keys the dialog never shows keep their stored
 * values. Save also adds or removes a per-user Windows startup entry through the reg command, and
 * a maintenance button empties the cached-images folder and deletes a JSON config file.
 */
package com.nordevo.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog {
    /**
     * Resolved once, when this class is initialised, from Launcher.baseDir. Both loadSettings and
     * storeSettings read and write this single path.
     */
    private static final Path settingsFile = Launcher.baseDir.resolve("settings.properties");

    /**
     * Parallel to memoryValues: combo index i stands for memoryValues[i] megabytes, so "2 GB" at
     * index 3 maps to 2048. Both arrays must keep the same length and order.
     */
    private static final String[] memoryLabels = {"256 MB", "512 MB", "1 GB", "2 GB", "3 GB", "4 GB"};
    private static final int[] memoryValues = {256, 512, 1024, 2048, 3072, 4096};

    /**
     * Raw JComboBox over memoryLabels. Only its selected index is used, as the key into
     * memoryValues.
     */
    private final JComboBox memoryBox;
    private final JCheckBox autoUpdateBox;
    private final JCheckBox rememberWindowBox;
    private final JCheckBox closeAfterLaunchBox;
    private final JCheckBox minimizeToTrayBox;
    private final JCheckBox launchOnStartupBox;
    private final JTextField javaPathField;

    public SettingsDialog(JFrame parent) {
        super(parent, "Settings", true);
        setResizable(false);
        // setUndecorated must happen before pack() makes the dialog displayable, because Swing
        // rejects the change after that point.
        setUndecorated(true);

        // Read once here, only to set each control's starting state. saveSettings reads the file
        // again rather than reusing this.
        Properties props = loadSettings();

        JPanel main = new JPanel(new BorderLayout());
        main.setBackground(Theme.bgPanel);
        main.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Theme.borderGold, 1),
                BorderFactory.createEmptyBorder(20, 24, 16, 24)));

        // Header
        JLabel header = new JLabel("Settings");
        header.setForeground(Theme.gold);
        header.setFont(new Font("SansSerif", Font.BOLD, 18));
        main.add(header, BorderLayout.NORTH);

        // Content
        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createEmptyBorder(12, 0, 8, 0));

        // ---- GAME SECTION ----
        content.add(createSectionLabel("GAME"));
        content.add(Box.createVerticalStrut(8));

        content.add(createCaptionLabel("Memory Allocation"));
        content.add(Box.createVerticalStrut(3));
        memoryBox = new JComboBox(memoryLabels);
        // A missing key falls back to 512. A stored number that is not in memoryValues matches
        // nothing, so the box stays on its first entry, 256 MB, which Save would then write. A
        // non-numeric value makes parseInt throw out of the constructor.
        int currentMem = Integer.parseInt(props.getProperty("max_memory", "512"));
        for (int i = 0; i < memoryValues.length; i++) {
            if (memoryValues[i] == currentMem) { memoryBox.setSelectedIndex(i); break; }
        }
        styleComboBox(memoryBox);
        memoryBox.setAlignmentX(LEFT_ALIGNMENT);
        memoryBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        content.add(memoryBox);
        content.add(Box.createVerticalStrut(10));

        // close_after_launch, minimize_to_tray and launch_on_startup have no defaults in
        // loadSettings, so the second getProperty argument is their only fallback.
        closeAfterLaunchBox = createCheckBox("Close launcher after game starts",
                Boolean.parseBoolean(props.getProperty("close_after_launch", "true")));
        content.add(closeAfterLaunchBox);
        content.add(Box.createVerticalStrut(18));

        // ---- LAUNCHER SECTION ----
        content.add(createSectionLabel("LAUNCHER"));
        content.add(Box.createVerticalStrut(8));

        autoUpdateBox = createCheckBox("Auto-update client on launch",
                Boolean.parseBoolean(props.getProperty("auto_update", "true")));
        content.add(autoUpdateBox);
        content.add(Box.createVerticalStrut(6));

        rememberWindowBox = createCheckBox("Remember window size & position",
                Boolean.parseBoolean(props.getProperty("remember_window", "true")));
        content.add(rememberWindowBox);
        content.add(Box.createVerticalStrut(6));

        minimizeToTrayBox = createCheckBox("Minimize to system tray when closed",
                Boolean.parseBoolean(props.getProperty("minimize_to_tray", "true")));
        content.add(minimizeToTrayBox);
        content.add(Box.createVerticalStrut(6));

        launchOnStartupBox = createCheckBox("Start with Windows",
                Boolean.parseBoolean(props.getProperty("launch_on_startup", "false")));
        content.add(launchOnStartupBox);
        content.add(Box.createVerticalStrut(10));

        content.add(createCaptionLabel("Custom Java Path (leave empty for auto-detect)"));
        content.add(Box.createVerticalStrut(3));
        JPanel javaRow = new JPanel(new BorderLayout(6, 0));
        javaRow.setOpaque(false);
        javaRow.setAlignmentX(LEFT_ALIGNMENT);
        javaRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        // The field may be empty. saveSettings stores it trimmed, so a field of only spaces is
        // saved as an empty string.
        javaPathField = createTextField(props.getProperty("java_path", ""));
        javaRow.add(javaPathField, BorderLayout.CENTER);
        JButton browseBtn = createButton("Browse");
        // Cancelling the chooser leaves the field unchanged. Any approved file is copied in as an
        // absolute path, whatever kind of file it is.
        browseBtn.addActionListener(e -> {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Select Java executable");
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                javaPathField.setText(fc.getSelectedFile().getAbsolutePath());
        });
        javaRow.add(browseBtn, BorderLayout.EAST);
        content.add(javaRow);
        content.add(Box.createVerticalStrut(18));

        // ---- MAINTENANCE SECTION ----
        content.add(createSectionLabel("MAINTENANCE"));
        content.add(Box.createVerticalStrut(8));

        JButton clearCacheBtn = createButton("Clear Cached Images & Config");
        clearCacheBtn.setAlignmentX(LEFT_ALIGNMENT);
        // The confirmation message is shown once clearCache returns, because clearCache reports no
        // errors back to this handler.
        clearCacheBtn.addActionListener(e -> {
            if (JOptionPane.showConfirmDialog(this,
                    "Clear cached images and launcher config?\n(Client JAR will NOT be deleted)",
                    "Clear Cache", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                clearCache();
                JOptionPane.showMessageDialog(this, "Cache cleared. Restart launcher to re-download.");
            }
        });
        content.add(clearCacheBtn);

        main.add(content, BorderLayout.CENTER);

        // ---- BUTTONS ----
        JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        btns.setOpaque(false);
        btns.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));

        JButton cancel = createButton("Cancel");
        // Cancel only disposes the dialog, so nothing is written and the startup entry is
        // untouched.
        cancel.addActionListener(e -> dispose());
        JButton save = new HoverButton(this, "Save");
        // HoverButton draws its own background and text, so the look-and-feel fill, border and
        // focus ring are switched off to keep them from painting over or around it.
        save.setContentAreaFilled(false); save.setBorderPainted(false); save.setFocusPainted(false);
        save.setForeground(Color.WHITE); save.setFont(Theme.fontBody);
        save.setPreferredSize(new Dimension(80, 32));
        save.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Settings are written before the dialog closes. Both steps run on the event thread, so
        // the dialog stays open until the file and the registry call are done.
        save.addActionListener(e -> { saveSettings(); dispose(); });

        btns.add(cancel); btns.add(save);
        main.add(btns, BorderLayout.SOUTH);
        setContentPane(main);
        // Tall enough for the content with whatever fonts are installed, at the fixed width.
        pack();
        setSize(480, getHeight());
        setLocationRelativeTo(parent);
    }

    // ---- HELPER FACTORY METHODS ----

    private JLabel createSectionLabel(String text) {
        JLabel l = new JLabel(text);
        l.setForeground(Theme.goldDim);
        l.setFont(new Font("SansSerif", Font.BOLD, 10));
        l.setAlignmentX(LEFT_ALIGNMENT);
        return l;
    }

    private JLabel createCaptionLabel(String text) {
        JLabel l = new JLabel(text);
        l.setForeground(Theme.textSecondary);
        l.setFont(Theme.fontSmall);
        l.setAlignmentX(LEFT_ALIGNMENT);
        return l;
    }

    private JTextField createTextField(String value) {
        JTextField tf = new JTextField(value);
        tf.setBackground(Theme.bgField);
        tf.setForeground(Theme.textPrimary);
        tf.setCaretColor(Theme.textPrimary);
        tf.setFont(Theme.fontBody);
        tf.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Theme.borderGold),
                BorderFactory.createEmptyBorder(4, 8, 4, 8)));
        return tf;
    }

    private JCheckBox createCheckBox(String text, boolean checked) {
        JCheckBox cb = new JCheckBox(text, checked);
        cb.setForeground(Theme.textSecondary);
        cb.setFont(Theme.fontBody);
        cb.setOpaque(false);
        cb.setFocusPainted(false);
        cb.setAlignmentX(LEFT_ALIGNMENT);
        return cb;
    }

    /**
     * Installs ComboItemRenderer so the drop-down list cells use the theme colours set on the box
     * itself.
     */
    private void styleComboBox(JComboBox box) {
        box.setBackground(Theme.bgField);
        box.setForeground(Theme.textPrimary);
        box.setFont(Theme.fontBody);
        box.setBorder(BorderFactory.createLineBorder(Theme.borderGold));
        box.setRenderer(new ComboItemRenderer(this));
    }

    private JButton createButton(String text) {
        JButton btn = new JButton(text);
        btn.setForeground(Theme.textPrimary);
        btn.setBackground(Theme.bgField);
        btn.setFont(Theme.fontBody);
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setPreferredSize(new Dimension(80, 32));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return btn;
    }

    // ---- PERSISTENCE ----

    private void saveSettings() {
        // Starts from the file's current contents rather than the constructor's copy. This keeps
        // keys such as jvm_args and window_x intact. When the file is missing, the defaults are
        // written out along with the edited values.
        Properties p = loadSettings();
        p.setProperty("max_memory", String.valueOf(memoryValues[memoryBox.getSelectedIndex()]));
        p.setProperty("auto_update", String.valueOf(autoUpdateBox.isSelected()));
        p.setProperty("remember_window", String.valueOf(rememberWindowBox.isSelected()));
        p.setProperty("close_after_launch", String.valueOf(closeAfterLaunchBox.isSelected()));
        p.setProperty("minimize_to_tray", String.valueOf(minimizeToTrayBox.isSelected()));
        p.setProperty("java_path", javaPathField.getText().trim());

        // Save launch on startup
        boolean startup = launchOnStartupBox.isSelected();
        p.setProperty("launch_on_startup", String.valueOf(startup));
        // Called before storeSettings, and this call swallows its own failures, so the properties
        // file is still written if the registry step fails.
        updateStartupRegistry(startup);

        storeSettings(p);
    }

    /**
     * Builds the command the startup entry runs. When the jpackage.app-path property is set, the
     * command is that executable in quotes. Otherwise it is javaw -jar on launcher.jar in the base
     * directory; for a base dir C:\L that gives javaw -jar "C:\L\launcher.jar". Runtime.exec
     * starts reg and returns without waiting for it to finish.
     */
    private void updateStartupRegistry(boolean enable) {
        try {
            String jarPath = Launcher.baseDir.resolve("launcher.jar").toAbsolutePath().toString();
            String exePath = System.getProperty("jpackage.app-path");
            String command;
            if (exePath != null && !exePath.isEmpty()) {
                command = "\"" + exePath + "\"";
            } else {
                command = "javaw -jar \"" + jarPath + "\"";
            }

            // /f makes add overwrite an existing value with the same name, and makes delete run
            // without a prompt.
            if (enable) {
                Runtime.getRuntime().exec(new String[]{
                    "reg", "add", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
                    "/v", "OblivionPS", "/t", "REG_SZ", "/d", command, "/f"
                });
            } else {
                Runtime.getRuntime().exec(new String[]{
                    "reg", "delete", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
                    "/v", "OblivionPS", "/f"
                });
            }
        } catch (Exception e) {
            // registry operation failed — ignore
        }
    }

    /**
     * Static, so code other than this dialog can read settings too. Defaults are set first and
     * p.load overlays the file, so file values win. When the file is missing or a read fails, the
     * defaults come back, plus any keys already loaded before the failure.
     */
    static Properties loadSettings() {
        Properties p = new Properties();
        p.setProperty("java_path", "");
        p.setProperty("auto_update", "true");
        p.setProperty("max_memory", "512");
        p.setProperty("jvm_args", "");
        p.setProperty("remember_window", "true");
        p.setProperty("window_x", "");
        p.setProperty("window_y", "");
        // 960×600 is the same fallback size that TitleBarDragListener uses when it restores a
        // maximized frame that has no saved bounds.
        p.setProperty("window_width", "960");
        p.setProperty("window_height", "600");
        if (Files.exists(settingsFile)) {
            try (Reader r = Files.newBufferedReader(settingsFile)) { p.load(r); }
            catch (IOException ignored) {}
        }
        return p;
    }

    /**
     * newBufferedWriter truncates any existing file, so the file holds exactly p's keys
     * afterwards. Properties.store also writes the given comment and a timestamp line. A failure
     * is only printed, and callers are not told.
     */
    static void storeSettings(Properties p) {
        try (Writer w = Files.newBufferedWriter(settingsFile)) {
            p.store(w, "OblivionPS Launcher Settings");
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Deletes each direct entry of the images directory one at a time, so one failure, such as a
     * non-empty subdirectory, skips only that entry. The config JSON is then removed, and the
     * client JAR is never touched.
     */
    private void clearCache() {
        try {
            Path dir = Launcher.imagesDir;
            if (Files.isDirectory(dir)) {
                try (var stream = Files.list(dir)) {
                    stream.forEach(f -> { try { Files.deleteIfExists(f); } catch (IOException ignored) {} });
                }
            }
            Files.deleteIfExists(Launcher.baseDir.resolve("launcher-config.json"));
        } catch (IOException ignored) {}
    }

}
