/*
 * Console check of NameValuePair: it prints a pair built from only a type name, adds values,
 * prints it again, then lists each entry from getValueAsList.
 */
package ogms.api.util;

import java.util.List;

public class NameValuePairTest {

    public static void main(String[] args) {
        final String testSingleStr = "xxxxx";

        // create a string name/value
        final String type = "Test";
        final NameValuePair nvp = new NameValuePair(type);

        System.out.print("No Value(s) setup: " + "\n" + nvp.toString() + "\n" + "\n");

        // The same string is added four times, so the output shows how repeated values are held.
        nvp.addValueToList(testSingleStr);
        nvp.addValueToList(testSingleStr);
        nvp.addValueToList(testSingleStr);
        nvp.addValueToList(testSingleStr);

        System.out.print(nvp.toString() + "\n" + "\n");

        final List<String> valuesList = nvp.getValueAsList();
        for (String valueStr : valuesList) {
            System.out.print("Value: " + valueStr + "\n");
        }
    }
}
