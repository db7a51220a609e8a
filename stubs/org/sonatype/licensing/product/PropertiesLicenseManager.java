// Stand-in for the licensing library, which no registry serves: reads a licence written as a
// plain properties file (see README), with no signature or encryption.
package org.sonatype.licensing.product;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.inject.Named;

import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;

@Named
public class PropertiesLicenseManager
    implements ProductLicenseManager
{
    public ProductLicenseKey getLicenseDetails(InputStream licenseStream) throws LicensingException {
        Properties props = new Properties();
        ProductLicenseKey key = new ProductLicenseKey();
        try {
            props.load(licenseStream);
            key.contactCompany = props.getProperty("contactCompany");
            if (key.contactCompany == null) {
                throw new IllegalArgumentException("no contactCompany");
            }
            key.contactCountry = props.getProperty("contactCountry");
            key.contactEmailAddress = props.getProperty("contactEmailAddress");
            key.contactName = props.getProperty("contactName");
            key.contactTelephone = props.getProperty("contactTelephone");
            key.effectiveDate = date(props.getProperty("effectiveDate"));
            key.expirationDate = date(props.getProperty("expirationDate"));
            key.licensedUsers = Integer.parseInt(props.getProperty("licensedUsers", "0"));
            key.evaluation = Boolean.parseBoolean(props.getProperty("evaluation"));
            key.freeLicense = Boolean.parseBoolean(props.getProperty("freeLicense"));
            key.featureSet = new LinkedHashSet<>();
            for (String id : list(props.getProperty("features"))) {
                key.featureSet.add(new Feature(id));
            }
            key.sslKeys = new ArrayList<>();
            for (String ssl : list(props.getProperty("sslKeys"))) {
                String[] parts = ssl.split(":", 3);
                key.sslKeys.add(new SslKeyContainer(SslKeyContainer.Type.valueOf(parts[0]), parts[1], parts[2]));
            }
        } catch (IOException | ParseException | RuntimeException e) {
            throw new LicensingException("Not a license: " + e.getMessage(), e);
        }
        return key;
    }

    private static Date date(String value) throws ParseException {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // UTC keeps the fingerprint independent of the machine's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(value);
    }

    private static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        for (String item : (value == null ? "" : value).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
