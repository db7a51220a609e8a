// Stand-in for the licensing library, which no registry serves: only what this tool calls.
package org.sonatype.licensing.product;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.sonatype.licensing.feature.Feature;

public class ProductLicenseKey
{
    String contactCompany;
    String contactCountry;
    String contactEmailAddress;
    String contactName;
    String contactTelephone;
    Date effectiveDate;
    Date expirationDate;
    int licensedUsers;
    boolean evaluation;
    boolean freeLicense;
    Set<Feature> featureSet;
    List<SslKeyContainer> sslKeys;

    public String getContactCompany() {
        return contactCompany;
    }

    public String getContactCountry() {
        return contactCountry;
    }

    public String getContactEmailAddress() {
        return contactEmailAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactTelephone() {
        return contactTelephone;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getLicensedUsers() {
        return licensedUsers;
    }

    public boolean isEvaluation() {
        return evaluation;
    }

    public boolean isFreeLicense() {
        return freeLicense;
    }

    public Set<Feature> getFeatureSet() {
        return featureSet;
    }

    public List<SslKeyContainer> getSslKeys() {
        return sslKeys;
    }
}
