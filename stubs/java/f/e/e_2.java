// Stand-in for the Helpshift SDK 7.x (not served), under the obfuscated name the plug-in calls
// (f.e.e_2, the user, built with e_2.b): holds the identifier, e-mail, name and phone.
package f.e;

public class e_2 {
    private final String identifier;
    private final String email;
    private final String name;
    private final String phone;

    private e_2(b builder) {
        identifier = builder.identifier;
        email = builder.email;
        name = builder.name;
        phone = builder.phone;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public static class b {
        private final String identifier;
        private final String email;
        private String name;
        private String phone;

        public b(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        /** Sets the name. */
        public b g(String userName) {
            name = userName;
            return this;
        }

        /** Sets the phone number. */
        public b f(String phoneNumber) {
            phone = phoneNumber;
            return this;
        }

        /** Builds the user. */
        public e_2 e() {
            return new e_2(this);
        }
    }
}
