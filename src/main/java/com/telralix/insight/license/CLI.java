/*
 * Reads a license file path from the command line, boots a dependency-injection container to get
 * this bean, and turns the license into an SQL INSERT row holding a random id, a fingerprint, a
 * license type and a description. run first builds the statement through generateSQL, which parses
 * the key with the injected license manager and hashes it with LicenseFingerprinter, then logs it.
 * Only when a dbUrl value is configured does run execute the statement through runSQL. Any failure
 * is logged and becomes exit status 1, success becomes 0, and main passes that status to
 * System.exit.
 */
package com.telralix.insight.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.sonatype.guice.bean.containers.Main;
import org.sonatype.inject.Nullable;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.product.ProductLicenseKey;
import org.sonatype.licensing.product.ProductLicenseManager;

@Named
public class CLI
{
    @Inject
    private Logger log;
    @Inject
    private LicenseFingerprinter licenseFingerprinter;
    @Inject
    private ProductLicenseManager licenseManager;
    @Inject
    @Named("${dbUrl}")
    @Nullable
    private String dbUrl;

    public int run(String licenseFile) {
        log.info("Calculating fingerprint for license file {}", licenseFile);
        String sql;
        try {
            // A random UUID with its dashes removed yields a 32-character hex id used as the row
            // key.
            String id = UUID.randomUUID().toString().replace("-", "");
            sql = generateSQL(id, licenseFile);
            log.info("SQL: {}", sql);
        } catch (Exception e) {
            log.error("Failed to calculate fingerprint for license file {}: {}", licenseFile, e.getMessage());
            log.debug(e.getMessage(), e);
            return 1;
        }
        // Generation failures have already returned 1 above, so the database is only contacted
        // with a complete statement.
        if (dbUrl != null) {
            log.info("Inserting fingerprint for license file into Insight DB");
            try {
                runSQL(sql);
            } catch (Exception e) {
                log.error("Failed to insert fingerprint for license file {} into Insight DB: {}", licenseFile, e.getMessage());
                log.debug(e.getMessage(), e);
                return 1;
            }
        }
        return 0;
    }

    private void runSQL(String sql) throws SQLException {
        Connection conn = DriverManager.getConnection(dbUrl);
        try {
            // Auto-commit makes the single INSERT durable as soon as execute returns, since no
            // explicit commit follows.
            conn.setAutoCommit(true);
            Statement statement = conn.createStatement();
            try {
                statement.execute(sql);
            } finally {
                statement.close();
            }
        } finally {
            conn.close();
        }
    }

    String generateSQL(String id, String licenseFile) throws IOException, LicensingException {
        FileInputStream is = new FileInputStream(licenseFile);
        try {
            ProductLicenseKey key = licenseManager.getLicenseDetails(is);
            String fingerprint = licenseFingerprinter.calculateFingerprint(key);
            String description = "Company " + key.getContactCompany() + ", File " + new File(licenseFile).getName();
            // Free licenses are stored with type proFree and all others with pro.
            String type = key.isFreeLicense() ? "proFree" : "pro";
            // Only the description goes through escapeSqlLiteral, because it carries the company
            // name and file name, while id and fingerprint are hex strings.
            return String.format("INSERT INTO repository_manager_license (repository_manager_license_id, fingerprint, type, description, create_time) " +
                "VALUES ('%s', '%s', '%s', '%s', now());", id, fingerprint, type, escapeSqlLiteral(description));
        } finally {
            // The stream is closed in finally, so a parse or hashing failure does not leave the
            // file open.
            is.close();
        }
    }

    // escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled before quotes, so the quote step adds no backslashes that could
        // be doubled again; for example O'Brien\ becomes O''Brien\\.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static void main(final String[] args) {
        // Any argument count other than exactly one path prints usage and exits with status 1
        // before the container starts.
        if (args.length != 1) {
            System.out.println("Usage: java -DdbUrl=<optional db url> -jar nexus-license-fingerprinter-cli.jar <path-to-lic-file>");
            System.out.println("   dbUrl is optional. If present, it must be in the following format: jdbc:mysql://host:[port]/insight_ods?user=yourusername&password=yourpassword");
            System.exit(1);
        }
        System.setProperty("logback.configurationFile", "logback-cli.xml");
        // On Java 9+ only the index that sisu writes at compile time finds the @Named beans.
        System.setProperty("org.sonatype.inject.BeanScanning", "GLOBAL_INDEX");
        // Main.boot starts the container with the arguments and returns a CLI whose injected
        // fields are filled in.
        CLI main = Main.boot(CLI.class, args);
        System.exit(main.run(args[0]));
    }
}
