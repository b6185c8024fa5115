/*
 * Exercises FreightServer's account operations through the app's own client classes and a raw
 * socket: registration with an SMS code, log-in, the user record, refusals of wrong input, and a
 * card picture sent on the upload port and fetched back over HTTP. The server is started once for
 * the class, and each test makes fresh random phone numbers.
 */
package freightstub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.yatransportandroidclient.MainActivity;
import com.landerex.pack.CardUpload;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.PassWordUpCal;
import com.landerex.pack.SysData;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server stand-in's accounts (register, SMS code, log in, user record) and a raw upload served over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

	static final String HOST = MainActivity.HOSTNAME;
	static final int PORT = MainActivity.PORT;

	@BeforeClass
	public static void startServer() {
		FreightServer.startOnce();
	}

	/**
	 * Builds an 11-digit number from "139" and eight zero-padded digits, so nextInt returning 42
	 * gives 13900000042.
	 */
	static String newPhone() {
		return "139" + String.format("%08d", new Random().nextInt(100_000_000));
	}

	/** Op 1 as MainActivity sends it: ulist [phone, password] -> bkresult 1 and bklist [userguid, username, usertype]. */
	static SysData logIn(String phone, String pwd) throws Exception {
		// Searchflag "1" selects op 1 in FreightServer's dispatch. A refused log-in comes back as
		// a SysData with an empty bklist, and the tests expect its bkresult to be 0.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, PORT), 3000);
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
			SysData sd = new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("1");
			sd.setUlist(new ArrayList<Object>(Arrays.asList(phone, pwd)));
			oos.writeObject(sd);
			return (SysData) ois.readObject();
		}
	}

	@Test
	public void registerLogInAndReadUserRecord() throws Exception {
		PassWordUpCal pwc = new PassWordUpCal();
		String phone = newPhone();
		// Counts 0 before registration. Ordering an SMS code makes the server store a code for
		// this phone, which lastSmsCode reads back, and confirming that code yields 1.
		assertEquals(0, pwc.checkPhoneRegflag(HOST, PORT, phone));
		assertEquals(1, pwc.getRegPhoneOrder(HOST, PORT, phone));
		String code = FreightServer.lastSmsCode(phone);
		assertNotNull(code);
		assertEquals(1, pwc.checkRegPhoneMark(HOST, PORT, phone, code));
		assertEquals(1, new MessagePartInfoManage().saveMessagepartRegInfo(HOST, PORT, phone, "secret1", 1));

		SysData login = logIn(phone, "secret1");
		assertEquals(1, login.getBkresult());
		String guid = login.getBklist().get(0).toString();
		assertEquals(phone, login.getBklist().get(1));
		assertEquals(1, login.getBklist().get(2));

		List<Object> user = new MessagePartInfoManage().getUserInfoByUserguid(HOST, PORT, guid);
		assertTrue(user.size() >= 22);
		assertEquals(guid, user.get(0));
		assertEquals(phone, user.get(1));
		assertEquals("", user.get(9)); // no ID-card photo yet: the profile counts as incomplete
	}

	@Test
	public void wrongPasswordWrongCodeAndPhoneAlreadyRegistered() throws Exception {
		PassWordUpCal pwc = new PassWordUpCal();
		MessagePartInfoManage mp = new MessagePartInfoManage();
		String phone = newPhone();
		assertEquals(1, pwc.getRegPhoneOrder(HOST, PORT, phone));
		// Picks whichever of the two fixed strings differs from the real code, so this check is
		// certain to fail. Because codes are kept per phone, the right code offered for another
		// number is refused too.
		String wrong = FreightServer.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
		assertEquals(0, pwc.checkRegPhoneMark(HOST, PORT, phone, wrong));
		assertEquals(0, pwc.checkRegPhoneMark(HOST, PORT, newPhone(), FreightServer.lastSmsCode(phone)));

		// Registers as type 0. A wrong password and an unknown phone are both refused, and a
		// second registration of the same phone returns 0 without replacing the password, as the
		// last log-in shows.
		assertEquals(1, mp.saveMessagepartRegInfo(HOST, PORT, phone, "secret2", 0));
		assertEquals(0, logIn(phone, "secret3").getBkresult());
		assertEquals(0, logIn(newPhone(), "secret2").getBkresult());
		assertEquals(1, pwc.checkPhoneRegflag(HOST, PORT, phone));
		assertEquals(0, mp.saveMessagepartRegInfo(HOST, PORT, phone, "other", 1));
		assertEquals(0, logIn(phone, "other").getBkresult());
	}

	@Test
	public void cardUploadIsServedOverHttp() throws Exception {
		File pict = File.createTempFile("card", ".jpg");
		// Uses 3000 bytes from a fixed seed. The same file is sent twice, and the second returned
		// name is fetched.
		byte[] bytes = new byte[3000];
		new Random(7).nextBytes(bytes);
		Files.write(pict.toPath(), bytes);
		List<String> names = new CardUpload().uploadCardPict(new String[] {pict.getPath(), pict.getPath()}, HOST, FreightServer.UPLOAD_PORT);
		assertNotNull(names.get(0));
		assertNotNull(names.get(1));
		// the app's fixed address too: the proxy settings send both to the stand-in
		for (String host : new String[] {HOST, "203.0.113.10"}) {
			URL url = new URL("http://" + host + "/transweb/webapp/yatransserver/cardpict/" + names.get(1));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The server holds a request back while that file is still being received, so a fetch
			// straight after the upload gets every byte.
			assertEquals(200, conn.getResponseCode());
			try (InputStream in = conn.getInputStream()) {
				assertArrayEquals(bytes, in.readAllBytes());
			}
		}
		HttpURLConnection missing = (HttpURLConnection) new URL("http://" + HOST
				+ "/transweb/webapp/yatransserver/cardpict/none.jpg").openConnection();
		// A name never uploaded and absent from the web folders gives 404.
		assertEquals(404, missing.getResponseCode());
	}
}
