/*
 * Turns XML reply bytes into a map of plain strings and model objects for the rest of the app.
 * parseXML builds a DOM and hands the document element to one parser, chosen by an integer type.
 * Each parser walks the element's direct children, skips text nodes and empty elements, and
 * matches tag names to fields or map keys. Most parsers build one Root of URL prefixes and give
 * that same instance to every item they create, so a root tag that appears after an item still
 * reaches that item. parseLogin and parseSpecialXML also write static GlobalSetting fields, so
 * those effects outlast the returned map.
 */
package com.cmcc.mv.cs.iutil;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.model.Favorite;
import com.cmcc.mv.cs.model.Fee;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.cs.model.Multi;
import com.cmcc.mv.cs.model.Notice;
import com.cmcc.mv.cs.model.Opt;
import com.cmcc.mv.cs.model.Pack;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.cs.model.Session;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.model.Vote;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	/**
	 * Shared by all the static parsers; every catch block in this class reports its exception here
	 * instead of rethrowing it.
	 */
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Parses dataXML and fills a map chosen by xmlType (0 to 17 and 21; 11 and 13 share one parser). It
	 * never returns null. Null input or an unknown type gives an empty map. A parse failure, or an
	 * exception inside a parser, is logged, and the map keeps whatever entries were stored before
	 * it.
	 */
	public static Map<String, Object> parseXML(byte[] dataXML, int xmlType) {

		HashMap<String, Object> dataMap = null;
		// Checked before any DOM work, so null input yields a fresh mutable map without building a
		// parser.
		if (dataXML == null) {
			return new HashMap<String, Object>();
		}

		dataMap = new HashMap<String, Object>();
		DocumentBuilder builder;
		// Declared outside the try so the finally block can close it however the try exits,
		// including the early returns.
		ByteArrayInputStream bin = null;
		try {

			// Each call gets its own factory and builder, so no parser object is shared between
			// calls.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities out; not every parser supports these features
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e) {
				// Only logged: parsing goes ahead with the parser's own default for this feature.
				logger.e(e);
			}
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				logger.e(e);
			}
			// newDocumentBuilder can throw ParserConfigurationException; the outer catch logs it
			// and the map stays empty.
			builder = factory.newDocumentBuilder();
			bin = new ByteArrayInputStream(dataXML);
			// Malformed bytes make parse throw before any parser runs, so in that case the caller
			// gets the empty map.
			Document doc = builder.parse(bin);
			Element root = doc.getDocumentElement();
			// getDocumentElement is null only for a document without a root element; the empty map
			// is returned then.
			if (root == null) {
				return dataMap;
			}
			// Every case fills the same dataMap. Types 18 to 20, and any other value not listed,
			// reach default. For example, xmlType 11 and 13 both reach parseSelectCollect, so the
			// same XML gives the same keys under either type.
			switch (xmlType) {
			case 0:
				parseResult(root, dataMap);
				break;
			case 1:
				parsePackageXML(root, dataMap);
				break;
			case 2:
				parseSpecialXML(root, dataMap);
				break;
			case 3:
				parseMultiMenuXML(root, dataMap);
				break;
			case 4:
				parseSpecialToChannel(root, dataMap);
				break;
			case 5:
				parseLiveListXML(root, dataMap);
				break;
			case 6:
				parseVideoListXML(root, dataMap);
				break;
			case 7:
				parseVideoContentXML(root, dataMap);
				break;
			case 8:
				parsePlayOrDownloadUrlInfo(root, dataMap);
				break;
			case 9:
				parseSearchResult(root, dataMap);
				break;
			case 10:
				parseVoteResult(root, dataMap);
				break;
			case 11:
				parseSelectCollect(root, dataMap);
				break;
			case 12:
				parseLogin(root, dataMap);
				break;
			case 13:
				parseSelectCollect(root, dataMap);
				break;
			case 14:
				parseRankSectionXML(root, dataMap);
				break;
			case 15:
				parseBigOrderDetail(root, dataMap);
				break;
			case 16:
				parseOrderList(root, dataMap);
				break;
			case 17:
				parseTicketBalance(root, dataMap);
				break;
			case 21:
				// Type 21 has no parser of its own. Every record element anywhere under the root
				// becomes a map of its children's texts, and the list goes under
				// myTicketConsumerRecord. It is an empty list when no record exists.
				dataMap.put("myTicketConsumerRecord", parseItems(root, "record"));
				break;
			default:
				// This early return still passes through the finally block, which closes the
				// stream.
				return dataMap;
			}
		} catch (Exception e) {
			logger.e(e);
		}finally {
			if (bin!=null) {
				try {
					bin.close();
				} catch (IOException e) {
					logger.e(e);
				}
			}
		}

		return dataMap;
	}

	/**
	 * Login reply. status, today and uuId go into the map as status, login_today and xml_uuid.
	 * updateFlag and updateUrl are written straight into GlobalSetting statics, so they persist
	 * after the map is gone and a later login reply overwrites them. Children without content are
	 * skipped, so an absent or empty updateFlag leaves the previous global value in place.
	 */
	public static void parseLogin(Element root,
			Map<String, Object> dataMap) {

		NodeList nodeList = root.getChildNodes();

		Node node;

		// Only direct children of the root are examined; a status nested deeper is not seen by
		// this or any of the child-walking parsers.
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			// The element test skips the whitespace text nodes the DOM keeps between tags. The
			// first-child test skips empty elements such as <status/>. Together they guarantee
			// that each getFirstChild() call below is non-null.
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {

					// getFirstChild() is the element's leading text node, so <status>0</status>
					// stores the string "0"; no number conversion happens.
					dataMap.put("status", node.getFirstChild().getNodeValue());

				} else if ("today".equals(node.getNodeName())) {

					dataMap.put("login_today", node.getFirstChild()
							.getNodeValue());

				} else if ("updateFlag".equals(node.getNodeName())) {
					GlobalSetting.UPDATE_IS_FORCE = node.getFirstChild()
							.getNodeValue();

				} else if ("updateUrl".equals(node.getNodeName())) {
					GlobalSetting.UPDATEURL_IN_LOGIN = node.getFirstChild()
							.getNodeValue();
				}
				else if ("uuId".equals(node.getNodeName())) {
					dataMap.put("xml_uuid", node.getFirstChild().getNodeValue());
				}
			}
		}
	}
	/**
	 * Search reply. Each video element becomes a Video in searchResult, and each recommend element
	 * becomes a Video in searchRecommed. Each key is written only when its list is non-empty. All
	 * items share the one Root rt, filled from baseUrl, detailRoot, playRoot, recomRoot and
	 * downRoot wherever those tags sit among the items.
	 */
	public static void parseSearchResult(Element root,
			Map<String, Object> dataMap) {
		List<Video> result = new ArrayList<Video>();
		List<Video> recommed = new ArrayList<Video>();
		NodeList nodeList = root.getChildNodes();
		// One Root for the whole reply. It is assigned by reference to each Video, so root tags
		// read after an item still update that item.
		Root rt = new Root();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node.getNodeName())) {
					rt.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("detailRoot".equals(node
						.getNodeName())) {
					rt.detailRoot = node.getFirstChild().getNodeValue();

				} else if ("playRoot".equals(node
						.getNodeName())) {
					rt.playRoot = node.getFirstChild().getNodeValue();

				} else if ("recomRoot".equals(node
						.getNodeName())) {
					rt.recomRoot = node.getFirstChild().getNodeValue();

				} else if ("downRoot".equals(node
						.getNodeName())) {
					rt.downRoot = node.getFirstChild().getNodeValue();

				} else if ("video".equals(node.getNodeName())) {
					// A new Video per element; child tags that are missing leave the matching
					// fields unset by this method.
					Video vd = new Video();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item
									.getNodeName())) {
								vd.name = item.getFirstChild().getNodeValue();
							} else if ("paramUrl"
									.equals(item.getNodeName())) {
								vd.paramUrl = item.getFirstChild()
										.getNodeValue();
							} else if ("hits"
									.equals(item.getNodeName())) {
								vd.hits = item.getFirstChild().getNodeValue();
							} else if ("pubTime"
									.equals(item.getNodeName())) {
								vd.publishTime = item.getFirstChild()
										.getNodeValue();
							}
						}
					}
					// The shared rt is attached, not a copy, so every result points at the same
					// root values.
					vd.root = rt;
					result.add(vd);
				} else if ("recommend".equals(node.getNodeName())) {
					Video vd = new Video();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item
									.getNodeName())) {
								vd.name = item.getFirstChild().getNodeValue();
							} else if ("paramUrl"
									.equals(item.getNodeName())) {
								vd.paramUrl = item.getFirstChild()
										.getNodeValue();
							} 
						}
					}
					vd.root = rt;
					recommed.add(vd);
				}
			}
		}
			// Empty lists are not stored, so callers see an absent key, not an empty list, when
			// there are no matches.
			if (recommed.size() != 0){
				dataMap.put("searchRecommed", recommed);
			}
			if (result.size() != 0) {
				dataMap.put("searchResult", result);
			}
	}

	/**
	 * Vote-result reply. status is stored as a string, and a vote element becomes a Vote whose
	 * opts hold title and total for each opt child. Each vote element replaces the previous map
	 * entry, so with several vote elements only the last remains. This reads total per option,
	 * while parseVote reads optParamUrl and voteRoot instead.
	 */
	public static void parseVoteResult(Element root,
			Map<String, Object> dataMap) {

		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {
					dataMap.put("status", node.getFirstChild().getNodeValue());
				} else if ("vote".equals(node.getNodeName())) {
					Vote vote = new Vote();
					// opts is created per vote element, so options of different vote elements
					// never mix.
					List<Opt> opts = new ArrayList<Opt>();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item.getNodeName())) {
								vote.name = item.getFirstChild().getNodeValue();
							} else if ("opt".equals(item
									.getNodeName())) {
								Opt o = new Opt();
								NodeList tempList = item.getChildNodes();
								Node temp;
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (temp.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										if ("title"
												.equals(temp.getNodeName())) {
											o.title = temp.getFirstChild()
													.getNodeValue();
										} else if ("total"
												.equals(temp.getNodeName())) {
											o.total = temp.getFirstChild()
													.getNodeValue();
										}
									}
								}
								// An opt with neither title nor total still adds an Opt with both
								// unset; only a completely empty opt element is skipped by the
								// first-child test.
								opts.add(o);
							}
						}
					}
					vote.opts = opts;
					dataMap.put("vote", vote);
				}

			}
		}

	}

	/**
	 * Generic flattener: each direct child element with content is stored as tag name to the value
	 * of its first child node. A later child with the same tag overwrites an earlier one, so
	 * <a>1</a><a>2</a> leaves a=2. For a child that holds nested tags, the stored value belongs to
	 * its first child node: leading whitespace text if there is any, or null when that node is an
	 * element.
	 */
	public static void parseOrderDetail(Element root,
			Map<String, Object> dataMap) {

		NodeList nodeList = root.getChildNodes();

		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				dataMap.put(node.getNodeName(),
						node.getFirstChild().getNodeValue());
			}
		}

	}

	/**
	 * The ticket balance: baseUrl, recordsPath, tip and balance in a Root under
	 * myTicketBalanceListRoot, the tickets under myTicketBalanceList.
	 */
	public static void parseTicketBalance(Element root,
			Map<String, Object> dataMap) {
		// A scratch map keeps the flattened root children out of dataMap; only the four fields
		// below are taken from it.
		Map<String, Object> fields = new HashMap<String, Object>();
		parseOrderDetail(root, fields);
		Root rt = new Root();
		// The casts hold because parseOrderDetail stores only getNodeValue results, which are
		// Strings or null. An absent tag leaves the Root field null.
		rt.baseUrl = (String) fields.get("baseUrl");
		rt.recordsPath = (String) fields.get("recordsPath");
		rt.tip = (String) fields.get("tip");
		rt.balance = (String) fields.get("balance");
		dataMap.put("myTicketBalanceListRoot", rt);
		// Tickets are found with getElementsByTagName, so ticket elements at any depth count, not
		// only direct children of the root.
		dataMap.put("myTicketBalanceList", parseItems(root, "ticket"));
	}

	/**
	 * Each element of this tag as a map of its children's texts by tag name.
	 */
	private static List<Map<String, Object>> parseItems(Element root, String tag) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// getElementsByTagName walks all descendants in document order, so nested and top-level
		// matches both appear; the root element itself is never among them.
		NodeList nodeList = root.getElementsByTagName(tag);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			// The cast holds because the list contains only elements. Each match is flattened on
			// its own, giving one map per element, which is empty when the element has no content.
			parseOrderDetail((Element) nodeList.item(i), item);
			items.add(item);
		}
		return items;
	}

	/**
	 * Order-list reply. status goes into the map, root URLs go into one shared Root, and each fee
	 * becomes a Fee; the fees are stored under orderList only when at least one exists.
	 * bigDetailRoot is kept in the favRoot field and displayName in feeName, so consumers read
	 * those fields for these values.
	 */
	public static void parseOrderList(Element root,
			Map<String, Object> dataMap) {

		Root rt = new Root();
		List<Fee> fees = new ArrayList<Fee>();
		NodeList nodeList = root.getChildNodes();

		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {

					dataMap.put("status", node.getFirstChild().getNodeValue());

				} else if ("baseUrl".equals(node.getNodeName())) {

					rt.baseUrl = node.getFirstChild().getNodeValue();

				} else if ("detailRoot".equals(node.getNodeName())) {
					rt.detailRoot = node.getFirstChild().getNodeValue();

				} else if ("cancelOrderRoot"
						.equals(node.getNodeName())) {
					rt.cancelOrderRoot = node.getFirstChild().getNodeValue();

				}  else if ("bigDetailRoot"
						.equals(node.getNodeName())) {
					rt.favRoot = node.getFirstChild().getNodeValue();

				}  else if ("fee".equals(node.getNodeName())) {
					Fee vd = new Fee();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("feeType".equals(item.getNodeName())) {
								vd.feeType = item.getFirstChild().getNodeValue();
							} else if ("paramUrl".equals(item
									.getNodeName())) {
								vd.paramUrl = item.getFirstChild()
										.getNodeValue();
							} else if ("displayName".equals(item
									.getNodeName())) {
								vd.feeName = item.getFirstChild().getNodeValue();
							} 
							else if ("desc".equals(item
									.getNodeName())) {
								vd.desc = item.getFirstChild().getNodeValue();
							} 
						}
					}
					// Every Fee points at the same rt, so root tags anywhere in the reply apply to
					// all fees.
					vd.root = rt;
					fees.add(vd);
				}

			}
		}
		if (fees.size() != 0) {
			dataMap.put("orderList", fees);
		}

	}
	
	/**
	 * Play or download reply, the widest shape here. Fee elements go to orderList with a shared
	 * Root of baseUrl and orderRoot. Plain values go under their own keys, with downFileSize
	 * stored as downloadSize and cypImageUrl as content_play_picurl. The url children of cypImg
	 * become content_play_picList, a vote goes through parseVote, and recommendList is parsed with
	 * its own Root into voterecommend and voteuserrecommed.
	 */
	public static void parsePlayOrDownloadUrlInfo(Element root,
			Map<String, Object> dataMap) {
		Root feeroot = new Root();
		List<Fee> fees = new ArrayList<Fee>();
		NodeList nodeList = root.getChildNodes();

		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {

					dataMap.put("status", node.getFirstChild().getNodeValue());

				} else if ("baseUrl".equals(node.getNodeName())) {
					feeroot.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("orderRoot".equals(node.getNodeName())) {
					feeroot.orderRoot = node.getFirstChild().getNodeValue();
				} else if ("fee".equals(node.getNodeName())) {
					Fee vd = new Fee();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("feeType".equals(item.getNodeName())) {
								vd.feeType = item.getFirstChild().getNodeValue();
							} else if ("paramUrl".equals(item
									.getNodeName())) {
								vd.paramUrl = item.getFirstChild()
										.getNodeValue();
							} else if ("feeName".equals(item
									.getNodeName())) {
								vd.feeName = item.getFirstChild().getNodeValue();
							} else if ("price".equals(item
									.getNodeName())) {
								vd.price = item.getFirstChild().getNodeValue();
							} else if ("desc".equals(item
									.getNodeName())) {
								vd.desc = item.getFirstChild().getNodeValue();
							} 
						}
					}
					vd.root = feeroot;
					fees.add(vd);
					// The list is put again after each fee. The map holds the same list instance,
					// so the final entry sees every fee, and the key exists only once a fee has
					// been seen.
					dataMap.put("orderList", fees);
				} else if ("productUnitName".equals(node.getNodeName())) {

					dataMap.put("productUnitName", node.getFirstChild().getNodeValue());

				} else if ("videoOrMusic".equals(node.getNodeName())) {

					dataMap.put("videoOrMusic", node.getFirstChild().getNodeValue());

				} else if ("playOrDownUrl".equals(node.getNodeName())) {

					dataMap.put("playOrDownUrl", node.getFirstChild().getNodeValue());

				} else if ("downFileSize".equals(node.getNodeName())) {

					dataMap.put("downloadSize", node.getFirstChild().getNodeValue());

				} else if ("vote".equals(node.getNodeName())) {

					// parseVote reads name, voteRoot, and optParamUrl and title per opt, which is
					// a different option shape from the one parseVoteResult reads.
					Vote vote = parseVote(node);
					dataMap.put("vote", vote);

				} else if ("cypImageUrl".equals(node.getNodeName())) {

					dataMap.put("content_play_picurl", node.getFirstChild().getNodeValue());

				} else if ("cypImg".equals(node.getNodeName())) {

					// Only url children count and other child tags are ignored; a second cypImg
					// element replaces the first list in the map.
					NodeList itemList = node.getChildNodes();
					List<String> playPic = new ArrayList<String>();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("url".equals(item.getNodeName())){
								playPic.add(item.getFirstChild().getNodeValue());
							
							}
						}
					}
					dataMap.put("content_play_picList", playPic);
				} else if ("recommendList"
						.equals(node.getNodeName())) {
				    // The recommendation list builds its own Root, separate from feeroot, so its
				    // baseUrl and roots never mix with the fee URLs.
				    Root rt = new Root();
				    List<Video> recommed = new ArrayList<Video>();
					List<Video> userRecommed = new ArrayList<Video>();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("baseUrl".equals(item
									.getNodeName())) {
								rt.baseUrl = item.getFirstChild().getNodeValue();
							} else if ("detailRoot".equals(item
									.getNodeName())) {
								rt.detailRoot = item.getFirstChild()
										.getNodeValue();
							} else if ("playRoot".equals(item
									.getNodeName())) {
								rt.playRoot = item.getFirstChild().getNodeValue();
							} else if ("downRoot".equals(item
									.getNodeName())) {
								rt.downRoot = item.getFirstChild().getNodeValue();
							} else if ("recomRoot".equals(item
									.getNodeName())) {
								rt.recomRoot = item.getFirstChild().getNodeValue();
							} else if ("recommend".equals(item
									.getNodeName())) {
								Video vi = new Video();
								NodeList tempList = item.getChildNodes();
								Node temp;
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (temp.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										if ("name"
												.equals(temp.getNodeName())) {
											vi.name = temp.getFirstChild()
													.getNodeValue();
										} else if ("paramUrl".equals(temp
												.getNodeName())) {
											vi.paramUrl = temp.getFirstChild()
													.getNodeValue();
										} 
									}
								}
								// All recommend and userRecommend items in this list share rt,
								// including root tags that come after them.
								vi.root = rt;
								recommed.add(vi);
							}
							else if ("userRecommend".equals(item
									.getNodeName())) {
								Video vi = new Video();
								NodeList tempList = item.getChildNodes();
								Node temp;
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (temp.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										if ("name"
												.equals(temp.getNodeName())) {
											vi.name = temp.getFirstChild()
													.getNodeValue();
										} else if ("paramUrl".equals(temp
												.getNodeName())) {
											vi.paramUrl = temp.getFirstChild()
													.getNodeValue();
										} 
									}
								}
								vi.root = rt;
								userRecommed.add(vi);
							}
							
						}
					}
					// Each key is written only when its list is non-empty; a later recommendList
					// element that has entries replaces the earlier list under that key.
					if (recommed.size() !=0 ) {
						dataMap.put("voterecommend", recommed);
					}
					if (userRecommed.size() !=0 ) {
						dataMap.put("voteuserrecommed", userRecommed);
					}
				}
			}
		}

	}
	
	/**
	 * Detail of a bundled order. Each subProduct becomes a Fee carrying displayName as feeName and
	 * its paramUrl, all sharing a Root that holds only baseUrl. The fees are stored under
	 * orderList when there is at least one, and status is stored as a string.
	 */
	public static void parseBigOrderDetail(Element root,
			Map<String, Object> dataMap)
	{
		NodeList nodeList = root.getChildNodes();
		Node node;
		Root rt = new Root();
		List<Fee> feeList = new ArrayList<Fee>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {

					dataMap.put("status", node.getFirstChild().getNodeValue());

				} else if ("baseUrl".equals(node.getNodeName())) {
					rt.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("subProduct".equals(node.getNodeName())) {
					
					NodeList itemList = node.getChildNodes();
					Node item;
					Fee f = new Fee();
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("displayName".equals(item
									.getNodeName())) {
								f.feeName = item.getFirstChild().getNodeValue();
							} 
							else if ("paramUrl".equals(item
									.getNodeName())) {
								f.paramUrl = item.getFirstChild().getNodeValue();
							} 
						}
					}
					f.root = rt;
					feeList.add(f);
				}
			}
		}
		
		if (feeList.size() != 0)
		{
			dataMap.put("orderList", feeList);
		}
	}
	/**
	 * Plain result reply: only status is read and every other child is ignored. With several
	 * status elements the last one wins.
	 */
	public static void parseResult(Element root, Map<String, Object> dataMap) {

		NodeList nodeList = root.getChildNodes();

		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {

					dataMap.put("status", node.getFirstChild().getNodeValue());

				} 
			}
		}

	}

	/**
	 * Favorites reply for types 11 and 13. Root URLs go into one shared Root, with delCollectRoot
	 * kept in its cancelOrderRoot field. Each collect element becomes a Favorite. Only favorites
	 * whose isPublish text is exactly "1" are kept; the others are logged and dropped. So
	 * favoritList holds only published items and is absent when none qualify.
	 */
	public static void parseSelectCollect(Element root,
			Map<String, Object> dataMap) {

		Root rt = new Root();
		List<Favorite> favs = new ArrayList<Favorite>();
		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("status".equals(node.getNodeName())) {
					dataMap.put("status", node.getFirstChild().getNodeValue());

				} else if ("playRoot".equals(node.getNodeName())) {
					rt.playRoot = node.getFirstChild().getNodeValue();
				} 
				else if ("downRoot".equals(node.getNodeName())) {
					rt.downRoot = node.getFirstChild().getNodeValue();
				} else if ("detailRoot".equals(node.getNodeName())) {
					rt.detailRoot = node.getFirstChild().getNodeValue();
				}
				else if ("channelRoot".equals(node.getNodeName())) {
					rt.channelRoot = node.getFirstChild().getNodeValue();
				}
				else if ("recomRoot".equals(node.getNodeName())) {
					rt.recomRoot = node.getFirstChild().getNodeValue();
				}
				else if ("delCollectRoot".equals(node.getNodeName())) {
					rt.cancelOrderRoot = node.getFirstChild().getNodeValue();
				}
				else if ("collect".equals(node.getNodeName())) {
					Favorite fav = new Favorite();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item
									.getNodeName())) {
								fav.name = item.getFirstChild().getNodeValue();
							} else if ("collectType".equals(item
									.getNodeName())) {
								fav.collectType = item.getFirstChild().getNodeValue();
							}
							else if ("baseUrl".equals(item
									.getNodeName())) {
								fav.baseUrl = item.getFirstChild().getNodeValue();
							}
							else if ("paramUrl".equals(item
									.getNodeName())) {
								fav.paramUrl = item.getFirstChild().getNodeValue();
							}
							else if ("parentUrl".equals(item
									.getNodeName())) {
								fav.parentParamUrl = item.getFirstChild().getNodeValue();
							}
							else if ("isPublish".equals(item
									.getNodeName())) {
								fav.isPublish = item.getFirstChild().getNodeValue();
							}
						}
					}

					// For example, isPublish "1" keeps the item, while "0", " 1" or a missing tag
					// drops it. The shared root is attached only to kept items.
					if (fav.isPublish != null && "1".equals(fav.isPublish))
					{
						fav.root = rt;
						favs.add(fav);
					}
					else
					{
						logger.e("fav is not publish");
					}
				}

			}
		}

		if (favs.size() != 0) {
			dataMap.put("favoritList", favs);
		}

	}

	/**
	 * Channel listing for one special. Root URLs go into a shared Root (collectRoot as favRoot),
	 * name and channelUrl go into a Session, and each channel becomes a Multi. The Session is
	 * stored under superTochannel_multiList only when at least one channel exists, so a reply with
	 * a name but no channels stores nothing.
	 */
	public static void parseSpecialToChannel(Element root,
			Map<String, Object> dataMap) {
		NodeList nodeList = root.getChildNodes();
		Node node;
		Root rt = new Root();
		Session session = new Session();
		List<Multi> multis = new ArrayList<Multi>();

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node.getNodeName())) {
					rt.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("videoRoot".equals(node.getNodeName())) {
					rt.videoRoot = node.getFirstChild().getNodeValue();
				} else if ("liveRoot".equals(node.getNodeName())) {
					rt.liveRoot = node.getFirstChild().getNodeValue();
				} else if ("collectRoot".equals(node.getNodeName())) {
					rt.favRoot = node.getFirstChild().getNodeValue();

				} else if ("name".equals(node.getNodeName())) {
					session.name = node.getFirstChild().getNodeValue();
				} else if ("channelUrl".equals(node.getNodeName())) {
					session.channelUrl = node.getFirstChild().getNodeValue();
				} else if ("channel".equals(node.getNodeName())) {
					Multi multi = new Multi();
					NodeList tempList = node.getChildNodes();
					Node temp;
					for (int k = 0; k < tempList.getLength(); k++) {
						temp = tempList.item(k);
						if (temp.getNodeType() == Node.ELEMENT_NODE
								&& temp.getFirstChild() != null) {
							if ("type".equals(temp.getNodeName())) {
								// type defaults to 1 and stays 1 when the text is not an integer.
								// For example, "3" gives 3, but "x" or " 3" gives 1, with the
								// parse error logged.
								int t = 1;
								try {
									t = Integer
											.parseInt(temp.getFirstChild().getNodeValue());
								} catch (Exception e) {
									logger.e(e);
								}
								multi.type = t;
							} else if ("name".equals(temp
									.getNodeName())) {
								multi.name = temp.getFirstChild().getNodeValue();
							} else if ("paramUrl".equals(temp
									.getNodeName())) {
								multi.paramUrl = temp.getFirstChild()
										.getNodeValue();
							}
						}
					}
					multi.root = rt;
					multis.add(multi);
				}
			}
		}

		// multis is assigned only here, so a Session is never stored without at least one channel
		// in it.
		if (multis.size() != 0) {
			session.multis = multis;
			dataMap.put("superTochannel_multiList", session);
		}

	}

	/**
	 * Package menu. Each package element becomes a Pack, with uImage in unSelectImage, sImage in
	 * selectImage and url in accessUrl; the packs go under packageList when any exist. imageRoot
	 * goes under packageImage. Unlike most items here, a Pack gets no Root.
	 */
	public static void parsePackageXML(Element root,
			Map<String, Object> dataMap) {

		NodeList nodeList = root.getChildNodes();
		Node node;
		List<Pack> packList = new ArrayList<Pack>();

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("package".equals(node.getNodeName())) {
					Pack pack = new Pack();
					NodeList itemList = node.getChildNodes();
					Node item;

					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("type".equals(item
									.getNodeName())) {
								pack.type = item.getFirstChild().getNodeValue();
							} else if ("name".equals(item
									.getNodeName())) {
								pack.name = item.getFirstChild().getNodeValue();
							} else if ("uImage".equals(item
									.getNodeName())) {
								pack.unSelectImage = item.getFirstChild()
										.getNodeValue();
							} else if ("sImage".equals(item
									.getNodeName())) {
								pack.selectImage = item.getFirstChild()
										.getNodeValue();
							} else if ("liveOrVideo"
									.equals(item.getNodeName())) {
								pack.liveOrVideo = item.getFirstChild()
										.getNodeValue();
							} else if ("url".equals(item
									.getNodeName())) {
								pack.accessUrl = item.getFirstChild()
										.getNodeValue();
							}
						}
					}
					// A Pack is added even when none of its tags matched, as long as the package
					// element had some content.
					packList.add(pack);

				} else if ("imageRoot".equals(node.getNodeName())) {
					dataMap.put("packageImage", node.getFirstChild()
							.getNodeValue());
				}
			}
		}
		if (packList.size() != 0) {
			dataMap.put("packageList", packList);
		}

	}

	/**
	 * Home page of specials, the largest shape. baseUrl, downRoot, recomRoot and collectRoot are
	 * held in locals and copied into new Roots when wordList, ranking or videoList is reached.
	 * Only values appearing before those elements are used, and each unset value is an empty
	 * string. Image entries are stored with their pixel text as the key, and player picture
	 * settings go into GlobalSetting statics.
	 */
	public static void parseSpecialXML(Element root,
			Map<String, Object> dataMap) {

		String baseUrl = "";
		String downRoot = "";
		String recomRoot = "";
		String collectRoot = "";
		NodeList list = root.getChildNodes();
		Node node;

		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node.getNodeName())) {
					baseUrl = node.getFirstChild().getNodeValue();
					// baseUrl is also put directly in the map, besides feeding the Roots built
					// later from the local.
					dataMap.put("baseUrl", baseUrl);
				} else if ("downRoot".equals(node.getNodeName())) {
					downRoot = node.getFirstChild().getNodeValue();
				} else if ("recomRoot".equals(node.getNodeName())) {
					recomRoot = node.getFirstChild().getNodeValue();
				} else if ("collectRoot".equals(node.getNodeName())) {
					collectRoot = node.getFirstChild().getNodeValue();
				} else if ("imageList".equals(node.getNodeName())) {
					NodeList itemList = node.getChildNodes();
					Node item;
					String imageType = "";
					String imageUrl = "";
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							// Reset for each entry, so an entry lacking pixel or bgUrl does not
							// inherit the previous entry's value.
							imageType = "";
							imageUrl = "";
							NodeList tempList = item.getChildNodes();
							Node temp;
							for (int k = 0; k < tempList.getLength(); k++) {
								temp = tempList.item(k);
								if (temp.getNodeType() == Node.ELEMENT_NODE
										&& temp.getFirstChild() != null) {
									if ("bgUrl".equals(temp
											.getNodeName())) {
										imageUrl = temp.getFirstChild()
												.getNodeValue();
									} else if ("pixel"
											.equals(temp.getNodeName())) {
										imageType = temp.getFirstChild()
												.getNodeValue();
									}
								}
							}

							// The pixel text itself becomes the map key: an entry with pixel P and
							// bgUrl U stores P to U. A later entry with an equal pixel overwrites
							// the earlier one.
							dataMap.put(imageType, imageUrl);

						}
					}

				} else if ("cypImageUrl".equals(node
						.getNodeName())) {
					// Written to a global rather than to the map, so it persists across parses
					// until a later reply overwrites it.
					GlobalSetting.PLAYER_PIC_LIST_DEFAULT_ROOT = node
							.getFirstChild().getNodeValue();
				} else if ("cypImgList".equals(node.getNodeName())) {
					NodeList itemList = node.getChildNodes();
					Node item;
					List<String> playPic = new ArrayList<String>();
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("url".equals(item.getNodeName())){
								playPic.add(item.getFirstChild().getNodeValue());
							
							}
						}
					}
					// Replaces the global list with a new list, even when no url children were
					// found.
					GlobalSetting.PLAYER_PIC_DEFAULT_LIST = playPic;
				} else if ("wordList".equals(node.getNodeName())) {
					NodeList itemList = node.getChildNodes();
					Node item;
					Map<String,List<String>> keyword = new HashMap<String,List<String>>();
					String typeName = "";
					List<String> typeValue;
					// Only baseUrl is copied from the header here. The search URLs reuse Root
					// fields: searchRoot goes in detailRoot, keywordUrl in playRoot, startPosUrl
					// in downRoot and maxCountUrl in recomRoot. Readers of searchkeywordroot must
					// use this mapping.
					Root searchRoot = new Root();
					searchRoot.baseUrl = baseUrl;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("searchRoot".equals(item.getNodeName())) {
								searchRoot.detailRoot = item.getFirstChild().getNodeValue();
							} else if ("keywordUrl".equals(item.getNodeName())){
								searchRoot.playRoot = item.getFirstChild().getNodeValue();
							} else if ("startPosUrl".equals(item.getNodeName())){
								searchRoot.downRoot = item.getFirstChild().getNodeValue();
							} else if ("maxCountUrl".equals(item.getNodeName())){
								searchRoot.recomRoot = item.getFirstChild().getNodeValue();
							} else if ("keyType".equals(item.getNodeName())){
								// The key is the value of the first attribute, whatever that
								// attribute is called. The children's texts, in document order,
								// form the list.
								typeName = item.getAttributes().item(0).getNodeValue();
								NodeList tempList = item.getChildNodes();
								Node temp;
								typeValue = new ArrayList<String>();
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (temp.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										typeValue.add(temp.getFirstChild().getNodeValue());
									}
								}
								// A keyType whose attribute value is empty is dropped, and a
								// repeated name replaces the earlier list in keyword.
								if (!typeName.equals(""))
								{
									keyword.put(typeName, typeValue);
								}
								
							}
						}
					}
					
					// Both entries are stored whenever a wordList element is present, even if no
					// keyType was found.
					dataMap.put("searchkeyword", keyword);
					dataMap.put("searchkeywordroot", searchRoot);
				} else if ("noticeList".equals(node.getNodeName())) {
					NodeList itemList = node.getChildNodes();
					Node item;
					List<Notice> notices = new ArrayList<Notice>();
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
								// Each non-empty child of noticeList becomes a Notice whatever its
								// tag name; id, title, dec and value are read from that child's
								// own children.
								Notice notis = new Notice();
								NodeList tempList = item.getChildNodes();
								Node temp;
							for (int k = 0; k < tempList.getLength(); k++) {
								temp = tempList.item(k);
								if (temp.getNodeType() == Node.ELEMENT_NODE
										&& temp.getFirstChild() != null) {
									if ("id".equals(temp
											.getNodeName())) {
										notis.id = temp.getFirstChild()
												.getNodeValue();
									} else if ("title"
											.equals(temp.getNodeName())) {
										notis.title = temp.getFirstChild()
												.getNodeValue();
									}else if ("dec"
											.equals(temp.getNodeName())) {
										notis.dec = temp.getFirstChild()
												.getNodeValue();
									}else if ("value"
											.equals(temp.getNodeName())) {
										notis.value = temp.getFirstChild()
												.getNodeValue();
									}
								}
							}
							notices.add(notis);
						}
					}

					// noticeList is stored even when empty, unlike most lists in this class.
					dataMap.put("noticeList", notices);
				} else if ("ranking".equals(node.getNodeName())) {
					NodeList itemList = node.getChildNodes();
					Node item;
					List<Video> videos = new ArrayList<Video>();
					// rankRoot copies the header values read so far. rankUrl, rankDetailRoot and
					// rankPlayRoot then fill its sectionRoot, detailRoot and playRoot.
					Root rankRoot = new Root();
					rankRoot.baseUrl = baseUrl;
					rankRoot.downRoot = downRoot;
					rankRoot.recomRoot = recomRoot;
					rankRoot.favRoot = collectRoot;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("rankUrl".equals(item.getNodeName())){
								rankRoot.sectionRoot = item.getFirstChild().getNodeValue();
							}
							else if ("rankDetailRoot".equals(item.getNodeName())){
								rankRoot.detailRoot = item.getFirstChild().getNodeValue();
							}
							else if ("rankPlayRoot".equals(item.getNodeName())){
								rankRoot.playRoot = item.getFirstChild().getNodeValue();
							}
							
							else if ("video".equals(item.getNodeName())) {
								NodeList tempList = item.getChildNodes();
								Node temp;
								// Ranking entries read only name and paramUrl and share rankRoot.
								Video video = new Video();
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (temp.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										if ("name".equals(temp
												.getNodeName())) {
											video.name = temp.getFirstChild()
													.getNodeValue();

										} else if ("paramUrl"
												.equals(temp.getNodeName())) {
											video.paramUrl = temp
													.getFirstChild()
													.getNodeValue();
										}
									}
								}
								video.root = rankRoot;
								videos.add(video);
							}
						}
					}

					// Stored even when the ranking held no video elements.
					dataMap.put("rankingVideo", videos);

				} else if ("videoList".equals(node.getNodeName())) {
					NodeList itemList = node.getChildNodes();
					Node item;
					List<Video> videos = new ArrayList<Video>();
					// This Root copies the header values in the same way as the ranking Root.
					// sectionRoot, detailRoot and playRoot come from the videoList element's own
					// children.
					Root recommdRoot = new Root();
					recommdRoot.baseUrl = baseUrl;
					recommdRoot.downRoot = downRoot;
					recommdRoot.recomRoot = recomRoot;
					recommdRoot.favRoot = collectRoot;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("sectionRoot".equals(item.getNodeName())){
								recommdRoot.sectionRoot = item.getFirstChild().getNodeValue();
							}
							else if ("detailRoot".equals(item.getNodeName())){
								recommdRoot.detailRoot = item.getFirstChild().getNodeValue();
							}
							else if ("playRoot".equals(item.getNodeName())){
								recommdRoot.playRoot = item.getFirstChild().getNodeValue();
							}
							
							else if ("video".equals(item.getNodeName())) {
								NodeList tempList = item.getChildNodes();
								Node temp;
								Video video = new Video();
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (item.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										// Here the video name comes from contName, and nodeName is
										// also kept, unlike the ranking entries.
										if ("contName".equals(temp
												.getNodeName())) {
											video.name = temp.getFirstChild()
													.getNodeValue();

										} else if ("nodeName"
												.equals(temp.getNodeName())) {
											video.nodeName = temp
													.getFirstChild()
													.getNodeValue();
										} else if ("paramUrl"
												.equals(temp.getNodeName())) {
											video.paramUrl = temp
													.getFirstChild()
													.getNodeValue();
										}
									}
								}
								video.root = recommdRoot;
								videos.add(video);
							}
						}
					}

					// Stored even when empty, as with rankingVideo.
					dataMap.put("recommendVideo", videos);

				}
			}
		}

	}

	/**
	 * Live listing. baseUrl, playRoot, appointRoot and favRoot fill one shared Root. Each live
	 * element becomes a Live holding name, startTime and endTime as raw strings, plus paramUrl.
	 * The list goes under liveContentList only when it is non-empty.
	 */
	public static void parseLiveListXML(Element root,
			Map<String, Object> dataMap) {

		List<Live> liveList = new ArrayList<Live>();
		Root liveRoot = new Root();
		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node.getNodeName())) {
					liveRoot.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("playRoot".equals(node.getNodeName())) {
					liveRoot.playRoot = node.getFirstChild().getNodeValue();

				} else if ("appointRoot".equals(node.getNodeName())) {
					liveRoot.appointRoot = node.getFirstChild().getNodeValue();

				} else if ("favRoot".equals(node.getNodeName())) {
					liveRoot.favRoot = node.getFirstChild().getNodeValue();

				} else if ("live".equals(node.getNodeName())) {
					Live live = new Live();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item.getNodeName())) {
								live.name = item.getFirstChild().getNodeValue();
							} else if ("startTime".equals(item
									.getNodeName())) {
								// Times are kept as raw text; no date parsing happens here.
								live.startTime = item.getFirstChild()
										.getNodeValue();
							} else if ("endTime".equals(item
									.getNodeName())) {
								live.endTime = item.getFirstChild()
										.getNodeValue();
							} else if ("paramUrl".equals(item
									.getNodeName())) {
								live.paramUrl = item.getFirstChild()
										.getNodeValue();
							}
						}
					}
					// Every Live points at the same liveRoot, so root tags after a live element
					// still reach it.
					live.root = liveRoot;
					liveList.add(live);
				}

			}
		}
		if (liveList.size() != 0) {
			dataMap.put("liveContentList", liveList);
		}

	}

	/**
	 * Video listing. Header tags fill one shared Root, with collectRoot kept as favRoot. Each
	 * video element becomes a Video with name, voteUrl, paramUrl and hits. Unlike the other list
	 * parsers, this one stores videoContentList even when no video elements exist, as an empty
	 * list.
	 */
	public static void parseVideoListXML(Element root,
			Map<String, Object> dataMap) {

		List<Video> videoList = new ArrayList<Video>();
		Root videoRoot = new Root();
		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node.getNodeName())) {
					videoRoot.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("detailRoot".equals(node.getNodeName())) {
					videoRoot.detailRoot = node.getFirstChild().getNodeValue();

				} else if ("playRoot".equals(node.getNodeName())) {
					videoRoot.playRoot = node.getFirstChild().getNodeValue();

				} else if ("downRoot".equals(node.getNodeName())) {
					videoRoot.downRoot = node.getFirstChild().getNodeValue();

				} else if ("recomRoot".equals(node.getNodeName())) {
					videoRoot.recomRoot = node.getFirstChild().getNodeValue();

				} else if ("voteRoot".equals(node.getNodeName())) {
					videoRoot.voteRoot = node.getFirstChild().getNodeValue();

				} else if ("collectRoot".equals(node.getNodeName())) {
					videoRoot.favRoot = node.getFirstChild().getNodeValue();

				} else if ("video".equals(node.getNodeName())) {
					Video video = new Video();
					NodeList itemList = node.getChildNodes();
					Node item;

					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item.getNodeName())) {
								video.name = item.getFirstChild().getNodeValue();
							} else if ("voteUrl".equals(item
									.getNodeName())) {
								video.voteUrl = item.getFirstChild()
										.getNodeValue();
							} else if ("paramUrl".equals(item
									.getNodeName())) {
								video.paramUrl = item.getFirstChild()
										.getNodeValue();
							} else if ("hits".equals(item
									.getNodeName())) {
								video.hits = item.getFirstChild().getNodeValue();
							}
						}
					}
					video.root = videoRoot;
					videoList.add(video);
				}

			}
		}
		if (videoList != null) {
			dataMap.put("videoContentList", videoList);
		}

	}

	/**
	 * Multi-level menu. Each sections element becomes a Session with its name, channelUrl and a
	 * Multi per channel child. All Multis across all sections share the one Root built from
	 * baseUrl, videoRoot, liveRoot, collectRoot (as favRoot) and channelRoot. multiList is stored
	 * when at least one section exists.
	 */
	public static void parseMultiMenuXML(Element root,
			Map<String, Object> dataMap) {

		List<Session> sectionList = new ArrayList<Session>();
		Root multiRoot = new Root();
		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node.getNodeName())) {
					multiRoot.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("videoRoot".equals(node.getNodeName())) {
					multiRoot.videoRoot = node.getFirstChild().getNodeValue();

				} else if ("liveRoot".equals(node.getNodeName())) {
					multiRoot.liveRoot = node.getFirstChild().getNodeValue();

				} else if ("collectRoot".equals(node.getNodeName())) {
					multiRoot.favRoot = node.getFirstChild().getNodeValue();

				} else if ("channelRoot".equals(node
						.getNodeName())) {
					multiRoot.channelRoot = node.getFirstChild().getNodeValue();

				} else if ("sections".equals(node.getNodeName())) {
					Session session = new Session();
					List<Multi> multis = new ArrayList<Multi>();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item
									.getNodeName())) {
								session.name = item.getFirstChild()
										.getNodeValue();
							} else if ("channelUrl"
									.equals(item.getNodeName())) {
								session.channelUrl = item.getFirstChild()
										.getNodeValue();
							} else if ("channel".equals(item
									.getNodeName())) {
								Multi multi = new Multi();
								NodeList tempList = item.getChildNodes();
								Node temp;
								for (int k = 0; k < tempList.getLength(); k++) {
									temp = tempList.item(k);
									if (temp.getNodeType() == Node.ELEMENT_NODE
											&& temp.getFirstChild() != null) {
										if ("type"
												.equals(temp.getNodeName())) {
											// Same rule as for special channels: type defaults to
											// 1 and keeps that value when the text is not an
											// integer.
											int t = 1;
											try {
												t = Integer
														.parseInt(temp
																.getFirstChild()
																.getNodeValue());
											} catch (Exception e) {
												logger.e(e);
											}
											multi.type = t;
										} else if ("name"
												.equals(temp.getNodeName())) {
											multi.name = temp.getFirstChild()
													.getNodeValue();
										} else if ("paramUrl"
												.equals(temp.getNodeName())) {
											multi.paramUrl = temp
													.getFirstChild()
													.getNodeValue();
										}
									}
								}
								multi.root = multiRoot;
								multis.add(multi);
							}
						}
					}
					// Set even when the section had no channels, so every Session in multiList has
					// a non-null multis list.
					session.multis = multis;
					sectionList.add(session);
				}
			}
		}
		if (sectionList.size() != 0) {
			dataMap.put("multiList", sectionList);
		}

	}

	/**
	 * Ranking sections. Each videoChannel element becomes a Multi with name and paramUrl, sharing
	 * a Root that holds baseUrl and videoRoot.
	 */
	public static void parseRankSectionXML(Element root,
			Map<String, Object> dataMap) {

		List<Multi> multiList = new ArrayList<Multi>();
		Root rt = new Root();
		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("baseUrl".equals(node
						.getNodeName())) {
					rt.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("videoRoot".equals(node
						.getNodeName())) {
					rt.videoRoot = node.getFirstChild().getNodeValue();
				} else if ("videoChannel".equals(node
						.getNodeName())) {
					Multi multi = new Multi();
					NodeList itemList = node.getChildNodes();
					Node item;
					for (int j = 0; j < itemList.getLength(); j++) {
						item = itemList.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& item.getFirstChild() != null) {
							if ("name".equals(item
									.getNodeName())) {
								multi.name = item.getFirstChild().getNodeValue();
							} else if ("paramUrl".equals(item
									.getNodeName())) {
								multi.paramUrl = item.getFirstChild()
										.getNodeValue();
							}
						}
					}
					multi.root = rt;
					multiList.add(multi);
				}
			}
		}

		if (multiList.size() != 0) {
			// The list is wrapped in a Session with no name or channelUrl and stored under
			// superTochannel_multiList, the same key parseSpecialToChannel uses, so callers of
			// type 4 or 14 read one shape.
			Session session = new Session();
			session.multis = multiList;
			dataMap.put("superTochannel_multiList", session);
		}

	}

	/**
	 * Builds a Vote from a vote element: name, voteRoot, and one Opt per opt child carrying
	 * optParamUrl and title. A Vote is returned even when the element has no usable children; opts
	 * is then an empty list. parsePlayOrDownloadUrlInfo and parseVideoContentXML share it.
	 */
	public static Vote parseVote(Node node) {

		List<Opt> opts = new ArrayList<Opt>();
		Vote vote = new Vote();
		NodeList itemList = node.getChildNodes();
		Node item;

		for (int j = 0; j < itemList.getLength(); j++) {
			item = itemList.item(j);
			if (item.getNodeType() == Node.ELEMENT_NODE
					&& item.getFirstChild() != null) {
				if ("name".equals(item.getNodeName())) {
					vote.name = item.getFirstChild().getNodeValue();
				} else if ("opt".equals(item.getNodeName())) {
					Opt opt = new Opt();
					NodeList tempList = item.getChildNodes();
					Node temp;
					for (int k = 0; k < tempList.getLength(); k++) {
						temp = tempList.item(k);
						if (item.getNodeType() == Node.ELEMENT_NODE
								&& temp.getFirstChild() != null) {
							if ("optParamUrl".equals(temp
									.getNodeName())) {
								opt.optParamUrl = temp.getFirstChild()
										.getNodeValue();
							} else if ("title".equals(temp
									.getNodeName())) {
								opt.title = temp.getFirstChild()
										.getNodeValue();
							}
						}

					}
					opts.add(opt);
				} else if ("voteRoot".equals(item.getNodeName())) {
					vote.voteRoot = item.getFirstChild().getNodeValue();
				}
			}
		}
		vote.opts = opts;
		return vote;
	}

	/**
	 * Content detail. One Video collects name, size, hits, desc, image, paramUrl and a vote. One
	 * Root collects baseUrl, playRoot, downRoot, recomRoot and collectRoot (as favRoot).
	 * videoContent is always stored, even if no tag matched. sendPhoneNum goes separately under
	 * phonenumber.
	 */
	public static void parseVideoContentXML(Element root,
			Map<String, Object> dataMap) {

		Video video = new Video();
		Root rt = new Root();
		NodeList nodeList = root.getChildNodes();
		Node node;

		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& node.getFirstChild() != null) {
				if ("vote".equals(node.getNodeName())) {
					// A later vote element replaces the earlier Vote on the video.
					video.vote = parseVote(node);
				} else if ("name"
						.equals(node.getNodeName())) {
					video.name = node.getFirstChild().getNodeValue();
				} else if ("size"
						.equals(node.getNodeName())) {
					// size is read as a byte count and turned into whole units of 1024 by integer
					// division. For example, "5000" gives 5000/1024 = 4, and "1023" gives 0. Text
					// that is not a long is logged and gives "0".
					long tt = 0;
					try {
						tt = Long.parseLong(node.getFirstChild().getNodeValue());
						tt = tt / 1024;
					} catch (Exception e) {
						logger.e(e);
					}
					video.size = String.valueOf(tt);
				} else if ("hits".equals(node
						.getNodeName())) {
					video.hits = node.getFirstChild().getNodeValue();
				} else if ("desc".equals(node
						.getNodeName())) {
					video.desc = node.getFirstChild().getNodeValue();
				} else if ("image".equals(node
						.getNodeName())) {
					video.image = node.getFirstChild().getNodeValue();
				} else if ("paramUrl".equals(node
						.getNodeName())) {
					video.paramUrl = node.getFirstChild().getNodeValue();
				} else if ("baseUrl".equals(node
						.getNodeName())) {
					rt.baseUrl = node.getFirstChild().getNodeValue();
				} else if ("playRoot"
						.equals(node.getNodeName())) {
					rt.playRoot = node.getFirstChild().getNodeValue();
				} else if ("downRoot".equals(node
						.getNodeName())) {
					rt.downRoot = node.getFirstChild().getNodeValue();
				} else if ("recomRoot".equals(node
						.getNodeName())) {
					rt.recomRoot = node.getFirstChild().getNodeValue();
				} else if ("collectRoot".equals(node
						.getNodeName())) {
					rt.favRoot = node.getFirstChild().getNodeValue();
				}
				else if ("sendPhoneNum".equals(node
						.getNodeName())) {
					dataMap.put("phonenumber", node.getFirstChild().getNodeValue());
				}
			}
		}
		// The Root is attached after the loop, so root tags anywhere in the reply reach the video.
		video.root = rt;
		dataMap.put("videoContent", video);
	}
}
