/*
 * Integration tests that run the CLI against a MySQL database at localhost and count rows in
 * repository_manager_license, to check that a good license adds exactly one row and a bad one adds
 * none. Each CLI is booted with the dbUrl system property set to the URL plus a chosen password.
 * Counts are compared before and after rather than taken as absolutes, because rows from earlier
 * runs stay in the table.
 */
package com.telralix.insight.license;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Needs the stand-in database that stubs/insight-db.sh starts.
public class InsightDbTest
{
    /**
     * Ends with "password=", so appending a value completes the URL. rows() appends "insight",
     * while boot can append a wrong password.
     */
    private static final String URL = "jdbc:mysql://localhost:3306/insight_ods?user=insight&password=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearDbUrl() {
        // System properties are JVM-wide, so clearing dbUrl stops later tests, such as those in
        // CLITest, from booting with a URL left by this class.
        System.clearProperty("dbUrl");
    }

    private static CLI boot(String password) {
        // Must be set before CLITest.boot, since the property has to exist when the CLI is
        // created.
        System.setProperty("dbUrl", URL + password);
        return CLITest.boot();
    }

    /**
     * The arguments are LIKE patterns: "%" matches every row, while the exact values used in
     * insertsFingerprintRow match only that row. COUNT(*) always returns one row, so the single
     * next() is enough.
     */
    private static int rows(String fingerprint, String type, String description) throws Exception {
        try (Connection conn = DriverManager.getConnection(URL + "insight");
             PreparedStatement statement = conn.prepareStatement("SELECT COUNT(*) FROM repository_manager_license "
                 + "WHERE fingerprint LIKE ? AND type LIKE ? AND description LIKE ?")) {
            statement.setString(1, fingerprint);
            statement.setString(2, type);
            statement.setString(3, description);
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getInt(1);
            }
        }
    }

    @Test
    public void insertsFingerprintRow() throws Exception {
        String file = CLITest.write(folder, CLITest.LICENSE);
        CLI cli = boot("insight");
        // generateSQL supplies the fingerprint the inserted row should carry, without the test
        // computing it itself.
        String fingerprint = CLITest.fingerprint(cli.generateSQL("id", file));
        String description = "Company O'Brien & Co, File " + new File(file).getName();
        int before = rows(fingerprint, "proFree", description);
        assertEquals(0, cli.run(file));
        assertEquals(before + 1, rows(fingerprint, "proFree", description));
    }

    @Test
    public void failsWithoutInsertOnBadLicenseOrRefusedLogin() throws Exception {
        int before = rows("%", "%", "%");
        assertEquals(1, boot("insight").run(CLITest.write(folder, "just some text\n")));
        assertEquals(before, rows("%", "%", "%"));
        // For the refused login only the exit code is checked, not the row count.
        assertEquals(1, boot("wrong").run(CLITest.write(folder, CLITest.LICENSE)));
    }
}
