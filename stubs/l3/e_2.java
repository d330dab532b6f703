// Stand-in for the consent SDK (not rebuilt; obfuscated names kept): the form is a plain dialog whose buttons give the status.
package l3;

// Form error.
public class e_2 {
    private final String message;

    public e_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
