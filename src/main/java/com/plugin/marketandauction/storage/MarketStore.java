/*
 * Keeps the market's state in memory and persists it to market-data.yml in the plugin data folder.
 * That state is listings keyed by id, per-player mailboxes of returned items, and per-player
 * purchase and sale histories. The constructor loads the file at once, and load clears every map
 * before reading, so a reload replaces state rather than merging it. save rebuilds the whole YAML
 * document from the maps and overwrites the file. Every public method is synchronized on the
 * store, and the list-returning getters build new lists rather than exposing the stored ones.
 */
package com.plugin.marketandauction.storage;

import com.plugin.marketandauction.MarketAndAuctionMain;
import com.plugin.marketandauction.model.CurrencyType;
import com.plugin.marketandauction.model.Listing;
import com.plugin.marketandauction.model.ListingType;
import com.plugin.marketandauction.model.MailEntry;
import com.plugin.marketandauction.model.TradeRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class MarketStore {

	private final MarketAndAuctionMain plugin;
	private final File file;
	/**
	 * Insertion order is kept, so getAllListings and save see listings in the order they were
	 * first put. Putting an existing id replaces the value without moving it.
	 */
	private final Map<String, Listing> listings = new LinkedHashMap<>();
	/**
	 * A player's list here is never left empty: removeMail drops the key with the last entry, and
	 * loading skips players with no valid items.
	 */
	private final Map<UUID, List<MailEntry>> mailboxes = new LinkedHashMap<>();

	/**
	 * Both maps are keyed by the player the record belongs to; addRecord chooses the map from the
	 * record's sale flag.
	 */
	private final Map<UUID, List<TradeRecord>> purchaseRecords = new LinkedHashMap<>();
	private final Map<UUID, List<TradeRecord>> saleRecords = new LinkedHashMap<>();

	public MarketStore(MarketAndAuctionMain plugin) {
		this.plugin = plugin;
		this.file = new File(plugin.getDataFolder(), "market-data.yml");
		// If the file does not exist yet, the store starts with all four maps empty.
		load();
	}

	public synchronized Listing getListing(String id) {
		return listings.get(id);
	}

	/**
	 * Matches on both type and currency, then sorts newest first. Listings created at 100, 300 and
	 * 200 come back as 300, 200, 100, in an unmodifiable list.
	 */
	public synchronized List<Listing> getListings(ListingType type, CurrencyType currency) {
		return listings.values().stream().filter(listing -> listing.type() == type && listing.currency() == currency)
				.sorted(Comparator.comparingLong(Listing::createdAt).reversed()).toList();
	}

	public synchronized List<Listing> getAllListings() {
		return new ArrayList<>(listings.values());
	}

	public synchronized void putListing(Listing listing) {
		listings.put(listing.id(), listing);
	}

	public synchronized Listing removeListing(String id) {
		return listings.remove(id);
	}

	/**
	 * An unknown player gets an empty list, not null.
	 */
	public synchronized List<MailEntry> getMailbox(UUID playerId) {
		return mailboxes.getOrDefault(playerId, List.of()).stream()
				.sorted(Comparator.comparingLong(MailEntry::createdAt).reversed()).toList();
	}

	public synchronized void addMail(UUID playerId, MailEntry entry) {
		mailboxes.computeIfAbsent(playerId, ignored -> new ArrayList<>()).add(entry);
	}

	/**
	 * Scans by entry id and removes only the first match. Returns null when the player or the id
	 * is unknown.
	 */
	public synchronized MailEntry removeMail(UUID playerId, String entryId) {
		List<MailEntry> entries = mailboxes.get(playerId);
		if (entries == null) {
			return null;
		}
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).id().equals(entryId)) {
				MailEntry removed = entries.remove(i);
				// Dropping the empty list keeps save from iterating a player with nothing to
				// write.
				if (entries.isEmpty()) {
					mailboxes.remove(playerId);
				}
				return removed;
			}
		}
		return null;
	}

	public synchronized List<TradeRecord> getRecords(UUID playerId, boolean sales) {
		Map<UUID, List<TradeRecord>> source = sales ? saleRecords : purchaseRecords;
		return source.getOrDefault(playerId, List.of()).stream()
				.sorted(Comparator.comparingLong(TradeRecord::timestamp).reversed()).toList();
	}

	/**
	 * Adds the record, re-sorts newest first, then cuts the list to limit entries. With limit 3,
	 * stored 50, 40, 30 plus a new 45 gives 50, 45, 40, and 30 is discarded. A limit of 0 empties
	 * the list; limit must not be negative.
	 */
	public synchronized void addRecord(UUID playerId, TradeRecord record, int limit) {
		Map<UUID, List<TradeRecord>> target = record.sale() ? saleRecords : purchaseRecords;
		List<TradeRecord> records = target.computeIfAbsent(playerId, ignored -> new ArrayList<>());
		records.add(record);
		records.sort(Comparator.comparingLong(TradeRecord::timestamp).reversed());
		if (records.size() > limit) {
			records.subList(limit, records.size()).clear();
		}
	}

	public synchronized void load() {
		// Clearing happens before the file check, so a missing file resets the store to empty.
		listings.clear();
		mailboxes.clear();
		purchaseRecords.clear();
		saleRecords.clear();
		if (!file.isFile()) {
			return;
		}

		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
		loadListings(yaml.getConfigurationSection("listings"));
		loadMailboxes(yaml.getConfigurationSection("mailboxes"));
		loadRecords(yaml.getConfigurationSection("records.purchases"), purchaseRecords, false);
		loadRecords(yaml.getConfigurationSection("records.sales"), saleRecords, true);
	}

	/**
	 * Failure to write is logged but not rethrown, and the in-memory maps are left unchanged
	 * either way.
	 */
	public synchronized void save() {
		YamlConfiguration yaml = new YamlConfiguration();
		saveListings(yaml);
		saveMailboxes(yaml);
		saveRecords(yaml, "records.purchases", purchaseRecords);
		saveRecords(yaml, "records.sales", saleRecords);
		try {
			yaml.save(file);
		} catch (IOException exception) {
			plugin.getLogger().log(Level.SEVERE, "Failed to save market-data.yml", exception);
		}
	}

	private void loadListings(ConfigurationSection root) {
		if (root == null) {
			return;
		}
		for (String id : root.getKeys(false)) {
			ConfigurationSection section = root.getConfigurationSection(id);
			if (section == null) {
				continue;
			}
			try {
				ItemStack item = section.getItemStack("item");
				// Listings whose item is missing or air are dropped without a warning.
				if (item == null || item.getType().isAir()) {
					continue;
				}
				// An unknown enum name makes valueOf throw, and so does a missing seller-id,
				// because UUID.fromString rejects the empty default. Missing prices and times read
				// as 0.
				Listing listing = new Listing(id,
						ListingType.valueOf(section.getString("type", ListingType.MARKET.name())),
						CurrencyType.valueOf(section.getString("currency", CurrencyType.COINS.name())),
						UUID.fromString(section.getString("seller-id", "")),
						section.getString("seller-name", "Unknown"), item, section.getLong("starting-price"),
						section.getLong("current-price"), section.getLong("created-at"),
						section.getLong("expires-at"), parseUuid(section.getString("highest-bidder-id")),
						section.getString("highest-bidder-name"));
				listings.put(id, listing);
			} catch (RuntimeException exception) {
				plugin.getLogger().warning("Skipped invalid listing " + id + ": " + exception.getMessage());
			}
		}
	}

	private void loadMailboxes(ConfigurationSection root) {
		if (root == null) {
			return;
		}
		for (String uuidText : root.getKeys(false)) {
			try {
				// A key that is not a UUID throws IllegalArgumentException here and skips that
				// player's whole mailbox.
				UUID playerId = UUID.fromString(uuidText);
				ConfigurationSection playerSection = root.getConfigurationSection(uuidText);
				if (playerSection == null) {
					continue;
				}
				List<MailEntry> entries = new ArrayList<>();
				for (String id : playerSection.getKeys(false)) {
					ConfigurationSection section = playerSection.getConfigurationSection(id);
					if (section == null) {
						continue;
					}
					ItemStack item = section.getItemStack("item");
					// Air or missing items are dropped silently, and a missing reason becomes an
					// empty string.
					if (item != null && !item.getType().isAir()) {
						entries.add(
								new MailEntry(id, item, section.getString("reason", ""), section.getLong("created-at")));
					}
				}
				if (!entries.isEmpty()) {
					mailboxes.put(playerId, entries);
				}
			} catch (IllegalArgumentException exception) {
				plugin.getLogger().warning("Skipped invalid mailbox UUID: " + uuidText);
			}
		}
	}

	private void loadRecords(ConfigurationSection root, Map<UUID, List<TradeRecord>> target, boolean sale) {
		if (root == null) {
			return;
		}
		for (String uuidText : root.getKeys(false)) {
			try {
				UUID playerId = UUID.fromString(uuidText);
				ConfigurationSection playerSection = root.getConfigurationSection(uuidText);
				if (playerSection == null) {
					continue;
				}
				List<TradeRecord> records = new ArrayList<>();
				for (String id : playerSection.getKeys(false)) {
					ConfigurationSection section = playerSection.getConfigurationSection(id);
					if (section == null) {
						continue;
					}
					// For example, price 1000 with tax 50 gives received 950. A tax larger than
					// the price clamps received to 0 instead of going negative.
					long price = section.getLong("price");
					long tax = section.getLong("tax", 0L);
					// Older records without "received" fall back to price minus tax
					long received = section.contains("received") ? section.getLong("received")
							: Math.max(0L, price - tax);
					// The sale flag comes from which section is being read, since saveRecords
					// never writes it.
					records.add(new TradeRecord(id, sale,
							ListingType.valueOf(section.getString("listing-type", ListingType.MARKET.name())),
							CurrencyType.valueOf(section.getString("currency", CurrencyType.COINS.name())),
							section.getString("item-name", "Unknown"), section.getInt("amount", 1), price,
							tax, received, section.getString("other-player", "Unknown"), section.getLong("timestamp")));
				}
				if (!records.isEmpty()) {
					target.put(playerId, records);
				}
			} catch (RuntimeException exception) {
				plugin.getLogger().warning("Skipped invalid trade records for " + uuidText);
			}
		}
	}

	/**
	 * Writes under listings.<id> with the same keys loadListings reads back.
	 */
	private void saveListings(YamlConfiguration yaml) {
		for (Listing listing : listings.values()) {
			String path = "listings." + listing.id();
			yaml.set(path + ".type", listing.type().name());
			yaml.set(path + ".currency", listing.currency().name());
			yaml.set(path + ".seller-id", listing.sellerId().toString());
			yaml.set(path + ".seller-name", listing.sellerName());
			yaml.set(path + ".item", listing.item());
			yaml.set(path + ".starting-price", listing.startingPrice());
			yaml.set(path + ".current-price", listing.currentPrice());
			yaml.set(path + ".created-at", listing.createdAt());
			yaml.set(path + ".expires-at", listing.expiresAt());
			// Setting null removes the path, so a listing without a bidder has no bidder id key,
			// and parseUuid turns that back into null on load.
			yaml.set(path + ".highest-bidder-id",
					listing.highestBidderId() == null ? null : listing.highestBidderId().toString());
			yaml.set(path + ".highest-bidder-name", listing.highestBidderName());
		}
	}

	private void saveMailboxes(YamlConfiguration yaml) {
		mailboxes.forEach((playerId, entries) -> {
			for (MailEntry entry : entries) {
				// The player's UUID string becomes the section key, which loadMailboxes parses
				// back with UUID.fromString.
				String path = "mailboxes." + playerId + "." + entry.id();
				yaml.set(path + ".item", entry.item());
				yaml.set(path + ".reason", entry.reason());
				yaml.set(path + ".created-at", entry.createdAt());
			}
		});
	}

	/**
	 * root is either records.purchases or records.sales, matching the two paths load reads.
	 */
	private void saveRecords(YamlConfiguration yaml, String root, Map<UUID, List<TradeRecord>> source) {
		source.forEach((playerId, records) -> {
			for (TradeRecord record : records) {
				String path = root + "." + playerId + "." + record.id();
				yaml.set(path + ".listing-type", record.listingType().name());
				yaml.set(path + ".currency", record.currency().name());
				yaml.set(path + ".item-name", record.itemName());
				yaml.set(path + ".amount", record.amount());
				yaml.set(path + ".price", record.price());
				yaml.set(path + ".tax", record.tax());
				yaml.set(path + ".received", record.received());
				yaml.set(path + ".other-player", record.otherPlayer());
				yaml.set(path + ".timestamp", record.timestamp());
			}
		});
	}

	/**
	 * A missing or blank value means no bidder. A malformed one throws, which rejects the whole
	 * listing in loadListings.
	 */
	private UUID parseUuid(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		return UUID.fromString(text);
	}
}
