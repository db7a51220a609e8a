// Stand-in for the licensing library, which no registry serves: only what this tool calls.
package org.sonatype.licensing;

public class LicensingException
    extends Exception
{
    public LicensingException(String message, Throwable cause) {
        super(message, cause);
    }
}
