// Stand-in for the licensing library, which no registry serves: only what this tool calls.
package org.sonatype.licensing.feature;

public class Feature
{
    private final String id;

    public Feature(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
