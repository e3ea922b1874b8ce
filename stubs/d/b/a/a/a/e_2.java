// Stand-in for the in-app billing library's purchase info (kept under its obfuscated name): the
// purchase JSON and its signature.
package d.b.a.a.a;

public class e_2 {
    public final String responseData;
    public final String signature;

    public e_2(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
