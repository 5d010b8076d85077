/*
 * Runs the market and auction flows: listing a held item, buying, bidding, cancelling, claiming
 * mailed items and settling expired listings, persisting each change through the store. Purchases,
 * auction wins, cancellations and expiries all deliver items through the mailbox; only claimMail
 * puts them into an inventory. Auction bids are paid up front and held, and the outbid player is
 * refunded, so settlement at expiry only credits the seller. Most entry points call
 * expireDueListings first, so due listings are settled before the requested listing is looked up.
 */
package com.plugin.marketandauction.service;

import com.plugin.marketandauction.MarketAndAuctionMain;
import com.plugin.marketandauction.model.CurrencyType;
import com.plugin.marketandauction.model.Listing;
import com.plugin.marketandauction.model.ListingType;
import com.plugin.marketandauction.model.MailEntry;
import com.plugin.marketandauction.model.TradeRecord;
import com.plugin.marketandauction.storage.MarketStore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class MarketService {
    private final MarketAndAuctionMain plugin;
    private final MarketStore store;
    private final EconomyBridge economy;
    private final long listingDurationMillis;
    private final long auctionIncrement;
    private final int recordLimit;
    private final double coinsTaxRate;
    private final double pointTaxRate;

    public MarketService(MarketAndAuctionMain plugin, MarketStore store, EconomyBridge economy) {
        this.plugin = plugin;
        this.store = store;
        this.economy = economy;
        long days = Math.max(1L, plugin.getConfig().getLong("listing-duration-days", 3));
        // Caps the day count so the multiplication cannot overflow; the default of 3 days gives
        // 259,200,000 ms.
        this.listingDurationMillis = Math.min(days, Long.MAX_VALUE / 86_400_000L) * 86_400_000L;
        // At least 1, so every later bid strictly raises the price.
        this.auctionIncrement = Math.max(1L, plugin.getConfig().getLong("auction-min-increment", 1));
        // Keeps at least 10 records per player whatever the configuration says.
        this.recordLimit = Math.max(10, plugin.getConfig().getInt("record-limit", 200));
        this.coinsTaxRate = configuredTaxRate("tax-rates.coins", 5D);
        this.pointTaxRate = configuredTaxRate("tax-rates.point", 10D);
    }

    public List<Listing> listings(ListingType type, CurrencyType currency) {
        expireDueListings();
        return store.getListings(type, currency);
    }

    public List<MailEntry> mailbox(UUID playerId) {
        expireDueListings();
        return store.getMailbox(playerId);
    }

    public List<TradeRecord> records(UUID playerId, boolean sales) {
        return store.getRecords(playerId, sales);
    }

    public Listing listing(String listingId) {
        return store.getListing(listingId);
    }

    /**
     * A first bid pays exactly the starting price, and later bids add the increment: current 100
     * with increment 5 gives 105. Overflow yields -1, which validPrice then rejects in
     * placeAuctionBid.
     */
    public long nextAuctionBid(Listing listing) {
        if (!listing.hasBid()) {
            return listing.startingPrice();
        }
        try {
            return Math.addExact(listing.currentPrice(), auctionIncrement);
        } catch (ArithmeticException e) {
            return -1;
        }
    }

    public ActionResult createListing(Player seller, ListingType type, CurrencyType currency, long price) {
        if (!validPrice(currency, price)) {
            return ActionResult.fail("§c价格必须是该货币支持范围内的正整数！");
        }

        ItemStack hand = seller.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) {
            return ActionResult.fail("§c请先将要上架的物品拿在主手上！");
        }
        // The clone is taken before the hand is emptied, and from then on the listing holds the
        // item until it is mailed to someone.
        ItemStack item = hand.clone();
        seller.getInventory().setItemInMainHand(new ItemStack(Material.AIR));

        long now = System.currentTimeMillis();
        // Starting and current price are both the asking price, with no bidder, so the first
        // auction bid asks exactly this amount.
        Listing listing = new Listing(UUID.randomUUID().toString(), type, currency, seller.getUniqueId(),
                seller.getName(), item, price, price, now,
                now + listingDurationMillis, null, null);
        store.putListing(listing);
        store.save();
        return ActionResult.ok("§a[上架成功] §f" + itemName(item) + " §7| §f" + type.displayName()
                + " §7| §f价格：§e" + price + " " + currency.displayName());
    }

    public ActionResult buyMarket(Player buyer, String listingId) {
        expireDueListings();
        Listing listing = store.getListing(listingId);
        if (listing == null || listing.type() != ListingType.MARKET) {
            return ActionResult.fail("§c该商品已不存在或已被购买！");
        }
        if (listing.sellerId().equals(buyer.getUniqueId())) {
            return ActionResult.fail("§c不能购买自己上架的物品！");
        }
        // Rechecks expiry at the current time before any money moves.
        if (listing.isExpired(System.currentTimeMillis())) {
            return ActionResult.fail("§c该商品已过期！");
        }

        long price = listing.currentPrice();
        long tax = taxAmount(listing.currency(), price);
        long received = price - tax;
        // Checked before the buyer is charged, so a seller at the balance ceiling blocks the sale
        // with no money moved.
        if (!canCredit(listing.sellerId(), listing.currency(), received)) {
            return ActionResult.fail("§c卖家余额已达上限，暂时无法成交！");
        }
        if (!economy.take(buyer.getUniqueId(), listing.currency(), price)) {
            return ActionResult.fail("§c余额不足，购买失败！");
        }
        // If crediting the seller still fails, the buyer's payment is added back before failure is
        // reported.
        if (!credit(listing.sellerId(), listing.currency(), received)) {
            economy.add(buyer.getUniqueId(), listing.currency(), price);
            return ActionResult.fail("§c结算失败，已退还支付金额！");
        }

        // Removal, mail, records and save happen only after both transfers succeeded.
        store.removeListing(listing.id());
        addMail(buyer.getUniqueId(), listing.item(), "购买成交：" + itemName(listing.item()));
        addTradeRecords(listing, buyer.getUniqueId(), buyer.getName(), price, tax, received,
                System.currentTimeMillis());
        store.save();
        return ActionResult.ok("§a购买成功！物品已投放到交易邮箱。");
    }

    public ActionResult placeAuctionBid(Player bidder, String listingId) {
        expireDueListings();
        Listing listing = store.getListing(listingId);
        if (listing == null || listing.type() != ListingType.AUCTION) {
            return ActionResult.fail("§c该拍卖品已不存在！");
        }
        if (listing.sellerId().equals(bidder.getUniqueId())) {
            return ActionResult.fail("§c不能竞拍自己的物品！");
        }
        if (listing.isExpired(System.currentTimeMillis())) {
            return ActionResult.fail("§c该拍卖已结束！");
        }
        // The current highest bidder is turned away before any balance check or charge.
        if (bidder.getUniqueId().equals(listing.highestBidderId())) {
            return ActionResult.fail("§e你已经是当前最高出价者。");
        }

        long nextBid = nextAuctionBid(listing);
        if (!validPrice(listing.currency(), nextBid)) {
            return ActionResult.fail("§c该拍卖价格已达上限！");
        }
        UUID previousBidder = listing.highestBidderId();
        long previousBid = listing.currentPrice();
        // Room for the refund is checked before the new bid is taken, so a refund that cannot fit
        // blocks the bid with no money moved.
        if (previousBidder != null && !economy.canAdd(previousBidder, listing.currency(), previousBid)) {
            return ActionResult.fail("§c暂时无法退还上一位竞拍者的货币，请稍后重试！");
        }
        // The bid is taken now and held until the auction ends or the bidder is outbid.
        if (!economy.take(bidder.getUniqueId(), listing.currency(), nextBid)) {
            return ActionResult.fail("§c余额不足，出价失败！");
        }
        // If the refund fails after the charge, the new bidder is repaid and the listing is left
        // unchanged.
        if (previousBidder != null && !economy.add(previousBidder, listing.currency(), previousBid)) {
            economy.add(bidder.getUniqueId(), listing.currency(), nextBid);
            return ActionResult.fail("§c退还上一位竞拍者货币失败，本次出价已取消！");
        }

        // The listing records the new leader and price only after both transfers succeed.
        listing.placeBid(bidder.getUniqueId(), bidder.getName(), nextBid);
        store.save();
        return ActionResult.ok("§a出价成功！§f当前价格：§e" + nextBid + " " + listing.currency().displayName());
    }

    public ActionResult cancelListing(Player seller, String listingId) {
        expireDueListings();
        Listing listing = store.getListing(listingId);
        if (listing == null) {
            return ActionResult.fail("§c该商品已不存在！");
        }
        if (!listing.sellerId().equals(seller.getUniqueId())) {
            return ActionResult.fail("§c你只能下架自己的物品！");
        }
        // An auction with a bid cannot be withdrawn because the leader's payment is already held
        // against it. Market listings and auctions without bids go back to the seller's mailbox.
        if (listing.type() == ListingType.AUCTION && listing.hasBid()) {
            return ActionResult.fail("§c已有玩家出价的拍卖品不能下架！");
        }

        store.removeListing(listing.id());
        addMail(seller.getUniqueId(), listing.item(), "主动下架：" + itemName(listing.item()));
        store.save();
        return ActionResult.ok("§a下架成功！物品已返还到交易邮箱。");
    }

    public ActionResult claimMail(Player player, String entryId) {
        // Searches only the caller's own mailbox, so ids from other players' mailboxes are never
        // found.
        MailEntry entry = store.getMailbox(player.getUniqueId()).stream()
                .filter(value -> value.id().equals(entryId))
                .findFirst()
                .orElse(null);
        if (entry == null) {
            return ActionResult.fail("§c该邮件已不存在！");
        }
        // Checking space first means addItem below places the whole stack.
        if (!canFit(player, entry.item())) {
            return ActionResult.fail("§c背包空间不足，无法领取！");
        }

        player.getInventory().addItem(entry.item());
        // The mail is removed only after the item is in the inventory.
        store.removeMail(player.getUniqueId(), entryId);
        store.save();
        return ActionResult.ok("§a物品已从交易邮箱取出。");
    }

    /**
     * Sweeps every expired listing. An auction with a bid pays the seller the taxed price and
     * mails the item to the winner. Any other expired listing mails its item back to the seller.
     */
    public void expireDueListings() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Listing listing : store.getAllListings()) {
            if (!listing.isExpired(now)) {
                continue;
            }
            // The winner's money was taken at bid time, so settlement only credits the seller.
            if (listing.type() == ListingType.AUCTION && listing.hasBid()) {
                long price = listing.currentPrice();
                long tax = taxAmount(listing.currency(), price);
                long received = price - tax;
                // If the seller cannot be credited, the listing stays in the store and is retried
                // on the next sweep.
                if (!canCredit(listing.sellerId(), listing.currency(), received)
                        || !credit(listing.sellerId(), listing.currency(), received)) {
                    continue;
                }
                store.removeListing(listing.id());
                addMail(listing.highestBidderId(), listing.item(), "拍卖成交：" + itemName(listing.item()));
                addTradeRecords(listing, listing.highestBidderId(), listing.highestBidderName(),
                        price, tax, received, now);
            } else {
                store.removeListing(listing.id());
                addMail(listing.sellerId(), listing.item(), "上架过期返还：" + itemName(listing.item()));
            }
            changed = true;
        }
        // Saves once per sweep, and only when a listing was settled or returned.
        if (changed) {
            store.save();
        }
    }

    public void save() {
        store.save();
    }

    /**
     * Coins accept any positive long; points must fit in an int because the point calls in the
     * bridge take an int.
     */
    private boolean validPrice(CurrencyType currency, long price) {
        if (price <= 0) {
            return false;
        }
        return currency == CurrencyType.COINS || price <= Integer.MAX_VALUE;
    }

    private void addMail(UUID playerId, ItemStack item, String reason) {
        store.addMail(playerId, new MailEntry(UUID.randomUUID().toString(), item, reason, System.currentTimeMillis()));
    }

    /**
     * Writes two mirrored records. The seller's is marked as a sale and names the buyer; the
     * buyer's is a purchase and names the seller. Both pass recordLimit to the store.
     */
    private void addTradeRecords(Listing listing, UUID buyerId, String buyerName, long price,
                                 long tax, long received, long timestamp) {
        String itemName = itemName(listing.item());
        int amount = listing.item().getAmount();
        store.addRecord(listing.sellerId(), new TradeRecord(UUID.randomUUID().toString(), true,
                listing.type(), listing.currency(), itemName, amount, price, tax, received, buyerName, timestamp), recordLimit);
        store.addRecord(buyerId, new TradeRecord(UUID.randomUUID().toString(), false,
                listing.type(), listing.currency(), itemName, amount, price, tax, received, listing.sellerName(), timestamp), recordLimit);
    }

    /**
     * Reads a percent rate: NaN or infinite values fall back to the default, and any other value
     * is clamped to 0..100.
     */
    private double configuredTaxRate(String path, double fallback) {
        double value = plugin.getConfig().getDouble(path, fallback);
        if (!Double.isFinite(value)) {
            return fallback;
        }
        return Math.max(0D, Math.min(100D, value));
    }

    /**
     * Floors price × rate / 100 in exact decimal: 1,999 at 5% is 99.95, giving tax 99 and 1,900 to
     * the seller. Because the rate is at most 100, the tax never exceeds the price and fits a
     * long.
     */
    private long taxAmount(CurrencyType currency, long price) {
        double rate = currency == CurrencyType.COINS ? coinsTaxRate : pointTaxRate;
        return BigDecimal.valueOf(price)
                .multiply(BigDecimal.valueOf(rate))
                .movePointLeft(2)
                .setScale(0, RoundingMode.FLOOR)
                .longValueExact();
    }

    private boolean canCredit(UUID playerId, CurrencyType currency, long amount) {
        // A zero amount, as under a 100% tax, counts as success, because the bridge refuses
        // amounts that are not positive.
        return amount == 0L || economy.canAdd(playerId, currency, amount);
    }

    private boolean credit(UUID playerId, CurrencyType currency, long amount) {
        return amount == 0L || economy.add(playerId, currency, amount);
    }

    // Tries the item against a copy of the player's storage so the real inventory stays untouched.
    private boolean canFit(Player player, ItemStack item) {
        Inventory simulated = Bukkit.createInventory(null, 36);
        ItemStack[] contents = player.getInventory().getStorageContents();
        ItemStack[] copy = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            copy[i] = contents[i] == null ? null : contents[i].clone();
        }
        simulated.setContents(copy);
        // addItem returns the leftovers, so an empty map means the whole stack fit.
        return simulated.addItem(item.clone()).isEmpty();
    }

    /**
     * Uses the custom display name if there is one; otherwise it title-cases the material name, so
     * DIAMOND_SWORD becomes Diamond Sword.
     */
    private String itemName(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        String[] parts = item.getType().name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }
}
