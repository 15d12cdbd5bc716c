/*
 * Stand-in for the app's backend: the records of its data file (stubs/backend/data.json), read with gson.
 * Field names follow the wire names the app reads.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Data {
	String InfoArea;
	Update Update;
	String MerchantId;
	String YearFee;
	int MaxYears;
	List<User> Users;
	Map<String, TypeInfo> Types;
	Map<String, List<Ddl>> DDL;
	Map<String, List<CodeItem>> CodeItems;
	List<Order> Orders;
	List<Registration> Registrations;
	List<Attach> Attachments;
	List<Msg> Messages;

	static class Update {
		String LatestVersion, MinVersion, Instruction, FileName;
	}

	static class User {
		String LoginID, Password, UserGuid, DanWeiGuid, DanWeiName, DanWeiType, UserPetName, UserPhoneNo, UserName,
				UserIdCard, UserEmail, UserheadBase64, MemberEnd, PayerID, ClientID;
		Map<String, String> Setup;
		List<Module> Modules;
		String draftOrder; // order made by 新增 (sent with an empty MsgGuid)
	}

	static class Module {
		String Xh, Enable, AnotherName, AppUseNo;
	}

	static class TypeInfo {
		String Name;
		List<String> Labels; // detail labels of Subject, Subtitle1..Subtitle4
	}

	static class Ddl {
		String key, Value, Purpose;
	}

	static class CodeItem {
		String key, Value, Special;
	}

	static class Msg {
		String MsgGuid, UseType, Subject, Subtitle1, Subtitle2, Subtitle3, Subtitle4, SendTime, DanWeiType, Content, More;
		List<String> DDL, To, ReadBy;
	}

	static class Order {
		String MsgGuid, UserGuid, Years, Created, Term;
		boolean Paid;
		List<Payment> Payments;
	}

	static class Payment {
		String orderNo, orderDatetime; // yyyyMMddHHmmss
	}

	static class Registration {
		String UserGuid, MsgGuid, LianXiRen, LiXiRenTel, BaoJZJiaoNFS;
		String ShenHe; // 1 saved, 2 waiting for review, 3 passed
	}

	static class Attach {
		String AttachGuid, UserGuid, BiaoDuanGuid, AttachFileName, Text;
		transient byte[] bytes;
	}

	static Data load(String path) throws IOException {
		Data d;
		try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		}
		for (User u : d.Users)
			if (u.Setup == null) u.Setup = new HashMap<String, String>();
		for (Msg m : d.Messages) {
			if (m.DDL == null) m.DDL = new ArrayList<String>();
			if (m.ReadBy == null) m.ReadBy = new ArrayList<String>();
			if (m.DanWeiType == null) m.DanWeiType = "jsgc";
		}
		for (Order o : d.Orders)
			if (o.Payments == null) o.Payments = new ArrayList<Payment>();
		for (Attach a : d.Attachments)
			a.bytes = (a.Text == null ? "" : a.Text).getBytes(StandardCharsets.UTF_8);
		return d;
	}
}
