/*
 * Tests the license command-line tool without a database: each test writes license text to a
 * temporary file, runs the CLI on it and checks the exit code, or inspects the INSERT statement
 * that generateSQL builds. JUnit 4 makes a new instance for each test method, so every test gets
 * its own CLI from boot(). The static helpers LICENSE, boot, write and fingerprint are also used
 * by InsightDbTest.
 */
package com.telralix.insight.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonatype.guice.bean.containers.Main;

public class CLITest
{
    /**
     * A valid license in properties form. The apostrophe and ampersand in the company check the
     * SQL quoting, and the feature order scm,audit is reversed in the order test.
     */
    static final String LICENSE = "contactCompany=O'Brien & Co\ncontactName=Ann\ncontactEmailAddress=ann@example.com\n"
        + "effectiveDate=2026-01-01\nexpirationDate=2027-01-01\nlicensedUsers=25\nevaluation=false\n"
        + "freeLicense=true\nfeatures=scm,audit\nsslKeys=KEYSTORE:secret:server\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Field initialisers run once per test instance, so each test boots a fresh CLI after JUnit
     * has built the instance.
     */
    private final CLI cli = boot();

    // boots CLI as CLI.main does
    static CLI boot() {
        // These are JVM-wide properties and must be set before Main.boot. The scanning mode
        // decides how Sisu finds @Named components such as the license manager.
        System.setProperty("logback.configurationFile", "logback-cli.xml");
        System.setProperty("org.sonatype.inject.BeanScanning", "GLOBAL_INDEX");
        return Main.boot(CLI.class);
    }

    /**
     * Gives each call a new, uniquely named UTF-8 file in the rule's folder, which is removed
     * after the test, and returns its path.
     */
    static String write(TemporaryFolder folder, String text) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    // the fingerprint in an INSERT from generateSQL
    static String fingerprint(String sql) {
        // Splitting on single quotes puts the second quoted value at index 3: "... VALUES ('id',
        // 'abc', ..." splits into "... VALUES (", "id", ", ", "abc". This holds only while the id
        // has no quote.
        return sql.split("'")[3];
    }

    private String sql(String text) throws Exception {
        return cli.generateSQL("id", write(folder, text));
    }

    @Test
    public void fingerprintsLicenseFile() throws Exception {
        String file = write(folder, LICENSE);
        assertEquals(0, cli.run(file));
        String sql = cli.generateSQL("id", file);
        // The fingerprint must be 40 lowercase hex digits. freeLicense=true gives type proFree,
        // and the company's quote is doubled. Pattern.quote keeps the dot in the temp file name
        // literal.
        assertTrue(sql, sql.matches(".* VALUES \\('id', '[0-9a-f]{40}', 'proFree', 'Company O''Brien & Co, File "
            + Pattern.quote(new File(file).getName()) + "', now\\(\\)\\);"));
        assertTrue(sql(LICENSE.replace("freeLicense=true", "freeLicense=false")).contains("'pro', 'Company"));
    }

    @Test
    public void failsOnFileThatIsNoLicense() throws Exception {
        assertEquals(1, cli.run(write(folder, "just some text\n")));
        // newFile was never called for this name, so the path does not exist, and a missing file
        // must also give exit code 1.
        assertEquals(1, cli.run(new File(folder.getRoot(), "missing.lic").getPath()));
    }

    @Test
    public void fingerprintIgnoresFeatureOrderButNotFields() throws Exception {
        String fingerprint = fingerprint(sql(LICENSE));
        assertEquals(fingerprint, fingerprint(sql(LICENSE.replace("scm,audit", "audit,scm"))));
        assertNotEquals(fingerprint, fingerprint(sql(LICENSE.replace("evaluation=false", "evaluation=true"))));
    }
}
