/*
 * Stand-in for the Zendesk support SDK: its help-desk service can't be had here. It keeps the
 * settings and identity it is given, and the help center is a plain screen naming the articles
 * asked for.
 */
package zendesk.core;

public class AnonymousIdentity implements Identity {
    private final String name;
    private final String email;

    public AnonymousIdentity() {
        this(null, null);
    }

    AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
