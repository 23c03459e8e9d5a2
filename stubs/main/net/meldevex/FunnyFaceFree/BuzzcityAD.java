// Stand-in for the BuzzCity ad network's link: the address that doAdLink opens.
package net.meldevex.FunnyFaceFree;

public class BuzzcityAD {

	public static String downloadUrl = "http://ads.example/buzzcity/download";
}
