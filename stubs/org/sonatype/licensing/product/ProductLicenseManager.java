// Stand-in for the licensing library, which no registry serves: only what this tool calls.
package org.sonatype.licensing.product;

import java.io.InputStream;

import org.sonatype.licensing.LicensingException;

public interface ProductLicenseManager
{
    ProductLicenseKey getLicenseDetails(InputStream licenseStream) throws LicensingException;
}
