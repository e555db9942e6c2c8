/*
 * A stand-in for the ShopStyle product API (http://api.shopstyle.com/action/...): product search with full text,
 * category and brand/price/colour/size filters and min/count paging, the category, brand and filter lists, and the
 * looks, computed from the catalogue in data/shopstyle.txt.
 */
package standin;

import static standin.StandInServer.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class ShopStyle {

	private static final Map<String, String[]> CATEGORIES = new LinkedHashMap<String, String[]>(); // id -> c row
	private static final List<String[]> PRICES = new ArrayList<String[]>();
	private static final List<String[]> PRODUCTS = new ArrayList<String[]>();
	private static final List<String[]> LOOKS = new ArrayList<String[]>();
	private static final List<String> BRANDS, COLORS, SIZES; // sorted; id = position + 1

	static {
		for (String[] row : StandInServer.table("shopstyle.txt"))
			if (row[0].equals("c"))
				CATEGORIES.put(row[1], row);
			else
				(row[0].equals("r") ? PRICES : row[0].equals("p") ? PRODUCTS : LOOKS).add(row);
		TreeSet<String> brands = new TreeSet<String>(), colors = new TreeSet<String>(), sizes = new TreeSet<String>();
		for (String[] p : PRODUCTS) {
			brands.add(p[3]);
			colors.addAll(Arrays.asList(p[6].split(",")));
			sizes.addAll(Arrays.asList(p[7].split(",")));
		}
		BRANDS = new ArrayList<String>(brands);
		COLORS = new ArrayList<String>(colors);
		SIZES = new ArrayList<String>(sizes);
	}

	/**
	 * No pid parameter is read, so requests are answered without the API key the real ShopStyle
	 * API requires.
	 */
	static Reply answer(Request request) {
		switch (request.path) {
		case "/action/apiSearch":
			return page(request, "products", select(PRODUCTS, p -> matches(p, request)), ShopStyle::product);
		case "/action/apiGetCategoryHistogram":
			return categories(request.param("cat", "women"));
		case "/action/apiGetBrands":
			return Reply.json(obj("brands", named(BRANDS)));
		case "/action/apiGetFilterHistogram":
			String type = request.param("filterType", "");
			List<Object> filters = new ArrayList<Object>();
			if (type.equals("Price"))
				for (String[] range : PRICES)
					filters.add(obj("id", range[1], "name", range[2]));
			else if (type.equals("Color") || type.equals("Size"))
				filters = named(type.equals("Color") ? COLORS : SIZES);
			return Reply.json(obj("filters", filters));
		case "/action/apiGetLooks":
			return page(request, "looks", looks(request.param("type", "")), look -> obj("id", look[1], "title", look[4]));
		case "/action/apiGetStylebook":
			return page(request, "looks", looks(request.param("handle", "").equals("samplehandle") ? "Stylebook" : "-"),
					look -> obj("id", look[1], "title", look[4]));
		case "/action/apiGetLook":
			for (String[] look : LOOKS)
				if (look[1].equals(request.param("look", "")))
					return Reply.json(look(look));
			return Reply.notFound();
		default:
			return Reply.notFound();
		}
	}

	/** {totalCount, key: the rows min .. min + count - 1}. */
	private static Reply page(Request request, String key, List<String[]> rows, Function<String[], Object> toJson) {
		int min = Math.max(0, request.intParam("min", 0));
		int end = Math.min(rows.size(), min + Math.max(0, request.intParam("count", 10)));
		List<Object> items = new ArrayList<Object>();
		for (int i = min; i < end; i++)
			items.add(toJson.apply(rows.get(i)));
		return Reply.json(obj("totalCount", rows.size(), key, items));
	}

	private static List<String[]> select(List<String[]> rows, Predicate<String[]> test) {
		List<String[]> selected = new ArrayList<String[]>();
		for (String[] row : rows)
			if (test.test(row))
				selected.add(row);
		return selected;
	}

	/** Every word of fts in the product's text, inside cat, and per fl kind (b, p, c, s) one value matching. */
	private static boolean matches(String[] p, Request request) {
		String text = String.join(" ", p[3], p[4], p[6], p[8], p[9].replaceAll("<[^>]*>", ""), categoryNames(p[2])).toLowerCase(Locale.ROOT);
		for (String word : request.param("fts", "").toLowerCase(Locale.ROOT).trim().split("\\s+"))
			if (!text.contains(word))
				return false;
		if (!inCategory(p[2], request.param("cat", p[2])))
			return false;
		Map<Character, Boolean> kinds = new LinkedHashMap<Character, Boolean>();
		for (String fl : request.params("fl"))
			if (fl.length() > 1)
				kinds.merge(fl.charAt(0), filterMatches(p, fl.charAt(0), fl.substring(1)), Boolean::logicalOr);
		return !kinds.containsValue(false);
	}

	private static boolean filterMatches(String[] p, char kind, String id) {
		switch (kind) {
		case 'b':
			return id.equals(String.valueOf(BRANDS.indexOf(p[3]) + 1));
		case 'p':
			double price = Double.parseDouble(p[5]);
			for (String[] range : PRICES)
				if (range[1].equals(id))
					return price >= Double.parseDouble(range[3]) && price < Double.parseDouble(range[4]);
			return false;
		case 'c':
		case 's':
			List<String> names = kind == 'c' ? COLORS : SIZES;
			for (String name : p[kind == 'c' ? 6 : 7].split(","))
				if (id.equals(String.valueOf(names.indexOf(name) + 1)))
					return true;
			return false;
		default:
			return true;
		}
	}

	private static boolean inCategory(String categoryId, String ancestorId) {
		for (String id = categoryId; id != null && id.length() > 0; id = CATEGORIES.containsKey(id) ? CATEGORIES.get(id)[3] : null)
			if (id.equals(ancestorId))
				return true;
		return false;
	}

	/** The category's name and its parent's, e.g. "Dresses Women's Clothing". */
	private static String categoryNames(String categoryId) {
		String[] category = CATEGORIES.get(categoryId);
		String[] parent = CATEGORIES.get(category[3]);
		return category[2] + (parent == null ? "" : " " + parent[2]);
	}

	private static Reply categories(String root) {
		List<Object> list = new ArrayList<Object>();
		for (String[] c : CATEGORIES.values())
			if (inCategory(c[1], root))
				list.add(obj("id", c[1], "name", c[2], "parentId", c[3], "count", select(PRODUCTS, p -> inCategory(p[2], c[1])).size()));
		return Reply.json(obj("categories", list));
	}

	/** [{id, name}] with id = position + 1. */
	private static List<Object> named(List<String> names) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < names.size(); i++)
			list.add(obj("id", String.valueOf(i + 1), "name", names.get(i)));
		return list;
	}

	private static List<String[]> looks(String type) {
		return select(LOOKS, look -> Arrays.asList(look[2].toLowerCase(Locale.ROOT).split(",")).contains(type.toLowerCase(Locale.ROOT)));
	}

	static Map<String, Object> product(String[] p) {
		double price = Double.parseDouble(p[5]);
		String picture = "http://resources.shopstyle.com/pim/" + p[1] + "-" + p[6].split(",")[0].toLowerCase(Locale.ROOT);
		List<Object> colors = new ArrayList<Object>(), sizes = new ArrayList<Object>();
		for (String name : p[6].split(","))
			colors.add(obj("name", name));
		for (String name : p[7].split(","))
			sizes.add(obj("name", name));
		String[] category = CATEGORIES.get(p[2]);
		return obj("id", p[1], "name", p[8], "brandName", p[3], "retailer", p[4], "price", price,
				"priceLabel", price == Math.rint(price) ? String.format(Locale.US, "$%.0f", price) : String.format(Locale.US, "$%.2f", price),
				"currency", "USD", "description", p[9], "url", "http://www.shopstyle.com/action/apiVisitRetailer?id=" + p[1],
				"images", Arrays.asList(obj("url", picture + "_medium.jpg"), obj("url", picture + "_small.jpg"), obj("url", picture + "_large.jpg")),
				"colors", colors, "sizes", sizes, "categories", Arrays.asList(category[2], CATEGORIES.get(category[3])[2]));
	}

	private static Map<String, Object> look(String[] look) {
		List<Object> products = new ArrayList<Object>();
		for (String id : look[3].split(","))
			for (String[] p : PRODUCTS)
				if (p[1].equals(id))
					products.add(product(p));
		String picture = "http://resources.shopstyle.com/looks/" + look[1];
		return obj("id", look[1], "title", look[4], "description", look[5],
				"spreadImages", Arrays.asList(obj("url", picture + "_large.jpg"), obj("url", picture + "_small.jpg")), "products", products);
	}
}
