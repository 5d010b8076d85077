/*
 * Boots the plugin from the compiled classes into a fresh Server for each test, feeds it scripted
 * action lines and checks the lines printed for each batch. Players, open screens and balances
 * live in the server between run calls, and saved data lives in the temporary folder. start must
 * come before run. Calling start again on the same folder reloads whatever the previous server
 * saved. writeData and writeFile must be called before start, so that onEnable reads their files.
 */
package com.plugin.marketandauction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin from target/classes through the stand-in server's loader and drives it with
 * the server's input lines, as a run would.
 */
class MarketAndAuctionTest {
    /**
     * Seeded data-file entries refer to players by these ids. They only line up with joined
     * players whose ids come from the same name-based formula.
     */
    private static final UUID ALICE = offlineId("alice");
    private static final UUID BOB = offlineId("bob");

    /**
     * JUnit creates a new directory for each test, so saved config and data never leak from one
     * test into another.
     */
    @TempDir
    File dir;
    /**
     * Replaced by every start call, so run and disable always act on the most recently started
     * server.
     */
    private Server server;

    // Jobs

    @Test
    void enableWritesDefaultsAndDisableKeepsListingsMailAndRecords() throws IOException {
        // The first start on an empty folder, so config.yml can only come from the plugin's
        // defaults.
        start();
        String config = Files.readString(data("config.yml").toPath());
        // Each key is matched as raw "key: value" text, so reformatting the default file with
        // different quoting or spacing fails here even if the values are unchanged.
        for (String key : List.of("listing-duration-days: 3", "auction-min-increment: 1", "record-limit: 200",
                "coins: 5", "point: 10", "expiry-check-seconds: 60")) {
            assertTrue(config.contains(key), key);
        }
        List<String> commands = run("console: /marketandauction", "console: /market", "console: /auction");
        // Each of the three commands must be refused exactly once when the console sends it.
        assertEquals(3, commands.stream().filter(line -> line.contains("can only be used by players")).count());
        trade(100);
        // The sword is listed after the trade and stays active, so disable has a live listing to
        // save.
        run("hold alice DIAMOND_SWORD 1", "alice: /market add coins 30");
        // Deleting the file first means the isFile check proves that disable itself writes the
        // data, not that an earlier save left it behind.
        Files.delete(data("market-data.yml").toPath());
        server.disable();
        assertTrue(data("market-data.yml").isFile());

        // The new Server resets the economy in its constructor, so only listings, mail and records
        // carry over from the saved file.
        start();
        // Slot 19 opens the coins market, and slot 9 is its first listing slot, so the sword there
        // shows the listing survived the restart.
        assertSaid(run("join alice", "join bob", "bob: /marketandauction", "click bob 19 left", "show bob"),
                "slot 9: DIAMOND_SWORD x1");
        // bob's diamonds from the earlier purchase are still waiting in his mailbox.
        assertSaid(run("bob: /market mailbox", "show bob"), "slot 9: DIAMOND x5");
        // Right-clicking slot 49 in the mailbox opens purchase records, as the records test also
        // shows.
        assertSaid(run("click bob 49 right", "show bob"), "§7物品：§fDiamond");
    }

    @Test
    void addListsTheHeldItemOnTheMatchingScreen() throws IOException {
        start();
        // The confirmation names the item as "Diamond".
        assertSaid(run("join alice", "hold alice DIAMOND 5", "alice: /market add coins 100"), "§a[上架成功] §fDiamond");
        // Listing takes the stack out of the main hand.
        assertSaid(run("show alice"), "inventory: empty");
        run("hold alice DIAMOND_SWORD 1", "alice: /auction add point 50");
        // The lore shows the seller and the price with the currency's display name.
        assertSaid(run("alice: /marketandauction", "click alice 19 left", "show alice"),
                "slot 9: DIAMOND x5 | §7出售者：§falice | §7价格：§e100 金币");
        // Slot 45 goes back to the main screen and slot 25 opens the point auction, where the lore
        // says starting price instead of price.
        assertSaid(run("click alice 45 left", "click alice 25 left", "show alice"),
                "slot 9: DIAMOND_SWORD x1 | §7出售者：§falice | §7起拍价：§e50 点券");
    }

    @Test
    void chatPriceIsAskedForRetriedAndCancelledWithoutReachingChat() throws IOException {
        start();
        // Leaving out the price starts a chat prompt instead of listing the item straight away.
        assertSaid(run("join alice", "join bob", "hold alice DIAMOND 5", "alice: /market add coins"), "请在聊天栏输入售价");
        // "abc" is refused and the prompt stays open, so the following "70" completes the listing.
        List<String> output = run("alice: abc", "alice: 70");
        assertSaid(output, "请输入正整数价格");
        assertSaid(output, "§a[上架成功] §fDiamond §7| §f市场 §7| §f价格：§e70 金币");
        // Neither answer reaches public chat, because no "<alice>" broadcast line may appear.
        assertTrue(output.stream().noneMatch(line -> line.contains("<alice>")), output::toString);
        run("hold alice PAPER 2", "alice: /auction add point");
        // Typing "cancel" drops the open prompt.
        assertSaid(run("alice: cancel"), "已取消上架");
        // Once the prompt is gone, chat reaches other players again.
        assertSaid(run("alice: hello", "show alice"), "[bob] <alice> hello");
        // The cancelled listing never took the paper from alice.
        assertSaid(run("show alice"), "inventory: PAPER x2");
    }

    @Test
    void screensOpenPageCloseAndCancelClicks() throws IOException {
        start();
        run("join alice");
        // 37 distinct listings, priced 1 to 37. A page shows slots 9 to 44, which is 36 listings,
        // so the 37th spills onto page 2.
        for (int i = 0; i < 37; i++) {
            run("hold alice DIAMOND 1", "alice: /market add coins " + (i + 1));
        }
        assertSaid(run("alice: /marketandauction", "show alice"), "screen: §8全球市场 + 全球拍卖行");
        // Each pair is a main-screen button slot and the start of the title it opens. The title
        // ends in "§7- 1" for page 1.
        String[][] buttons = {{"19", "金币市场"}, {"21", "金币拍卖行"}, {"23", "点券市场"}, {"25", "点券拍卖行"}};
        for (String[] button : buttons) {
            assertSaid(run("click alice " + button[0] + " left", "show alice"), "screen: §8" + button[1] + " §7- 1");
            // Slot 45 returns to the main screen.
            assertSaid(run("click alice 45 left", "show alice"), "screen: §8全球市场");
        }
        run("click alice 19 left");
        // Right-clicking slot 47 moves forward a page. Page 2 holds the one leftover listing at
        // slot 9.
        List<String> second = run("click alice 47 right", "show alice");
        assertSaid(second, "screen: §8金币市场 §7- 2");
        assertSaid(second, "slot 9: DIAMOND x1");
        // Moving forward from the last page stays on page 2.
        assertSaid(run("click alice 47 right", "show alice"), "screen: §8金币市场 §7- 2");
        // Left-clicking slot 47 moves back, and page 1 is full through slot 44.
        assertSaid(run("click alice 47 left", "show alice"), "slot 44: DIAMOND x1");
        // Clicks on screen slots are cancelled, so items can't be taken out.
        assertSaid(run("click alice 3 left"), "[alice] cancelled");
        // A drag touching top slot 3 is cancelled.
        assertSaid(run("drag alice 3 60"), "[alice] cancelled");
        // A drag over slots 60 and 61, which lie beyond the 54 top slots, prints nothing, so it is
        // left alone.
        assertEquals(List.of(), run("drag alice 60 61"));
        // Slot 46 closes the screen.
        assertSaid(run("click alice 46 left", "show alice"), "screen: none");
        // Slot 8 on the main screen prints the command help and closes the screen.
        List<String> help = run("alice: /marketandauction", "click alice 8 left", "show alice");
        assertSaid(help, "/market add coins/point");
        assertSaid(help, "screen: none");
    }

    @Test
    void buyPaysTheSellerLessTaxAndMailsTheItem() throws IOException {
        start();
        // With the default coins tax of 5, a price of 100 costs bob 100 and pays alice 100 − 5 =
        // 95.
        List<String> output = trade(100);
        // The first click only asks for confirmation and shows the amount; the second click buys.
        assertSaid(output, "§c请再次点击确认购买！ | §7支付：§e100 金币");
        assertSaid(output, "购买成功");
        assertSaid(run("show bob"), "balance: coins=400 point=0");
        assertSaid(run("show alice"), "balance: coins=95 point=0");
        // The bought item goes to the buyer's mailbox, labelled as a purchase.
        assertSaid(run("bob: /market mailbox", "show bob"), "slot 9: DIAMOND x5 | §7来源：§f购买成交：Diamond");
    }

    @Test
    void secondBidderPaysTheIncrementAndTheFirstIsRefunded() throws IOException {
        start();
        // Neither bidder is the seller, and each starts with 100 coins.
        run("join alice", "join bob", "join carol", "money bob coins 100", "money carol coins 100",
                "hold alice DIAMOND 1", "alice: /auction add coins 50");
        // The first bid equals the starting price of 50: one click to show it, one to confirm.
        assertSaid(run("bob: /marketandauction", "click bob 21 left", "click bob 9 left", "click bob 9 left"),
                "§a出价成功！§f当前价格：§e50 金币");
        // The next bid must be 50 plus the default increment of 1, which is 51.
        assertSaid(run("carol: /marketandauction", "click carol 21 left", "click carol 9 left", "show carol"),
                "§7本次出价：§e51 金币");
        assertSaid(run("click carol 9 left"), "当前价格：§e51 金币");
        // bob's 50 coins come back once he is outbid, while carol is down 100 − 51 = 49.
        assertSaid(run("show bob"), "balance: coins=100");
        assertSaid(run("show carol"), "balance: coins=49");
    }

    @Test
    void sellerCancelsAListingButNotAnAuctionWithABid() throws IOException {
        start();
        run("join alice", "join bob", "money bob coins 100", "hold alice DIAMOND 5", "alice: /market add coins 100");
        // A seller clicking their own listing is offered removal instead of purchase.
        assertSaid(run("alice: /marketandauction", "click alice 19 left", "click alice 9 left", "show alice"),
                "§c请再次点击确认下架！");
        assertSaid(run("click alice 9 left"), "下架成功");
        // A removed listing goes to the seller's mailbox, not back to the inventory.
        assertSaid(run("alice: /market mailbox", "show alice"), "slot 9: DIAMOND x5 | §7来源：§f主动下架：Diamond");

        // bob confirms a 10-coin bid on alice's paper auction.
        run("hold alice PAPER 1", "alice: /auction add coins 10", "bob: /marketandauction", "click bob 21 left",
                "click bob 9 left", "click bob 9 left");
        // Once any bid exists, the seller can no longer remove the auction.
        assertSaid(run("alice: /marketandauction", "click alice 21 left", "click alice 9 left"), "已有玩家出价的拍卖品不能下架");
    }

    @Test
    void mailClickClaimsTheItemIntoTheInventory() throws IOException {
        start();
        // alice removes her own listing with two clicks, which puts the diamonds in her mailbox,
        // and then opens the mailbox.
        run("join alice", "hold alice DIAMOND 5", "alice: /market add coins 100", "alice: /marketandauction",
                "click alice 19 left", "click alice 9 left", "click alice 9 left", "alice: /market mailbox");
        assertSaid(run("click alice 9 left"), "物品已从交易邮箱取出");
        List<String> shown = run("show alice");
        assertSaid(shown, "inventory: DIAMOND x5");
        // The claimed mail must also leave the mailbox screen.
        assertTrue(shown.stream().noneMatch(line -> line.contains("slot 9:")), shown::toString);
    }

    @Test
    void mailboxOpensSaleAndPurchaseRecords() throws IOException {
        start();
        trade(100);
        // Left-clicking slot 49 in the mailbox opens the sale records.
        List<String> sales = run("alice: /market mailbox", "click alice 49 left", "show alice");
        assertSaid(sales, "screen: §8出售记录");
        // Worked example for a price of 100: tax 5, seller receives 95, shown next to the buyer
        // and the section.
        assertSaid(sales, "slot 9: PAPER x1 §a[出售记录] | §7物品：§fDiamond | §7数量：§f5 | §7分区：§f金币市场"
                + " | §7成交价：§e100 金币 | §7税收：§c5 金币 | §7卖家实收：§a95 金币 | §7购买者：§fbob");
        // Slot 45 on the records screen returns to the mailbox.
        assertSaid(run("click alice 45 left", "show alice"), "screen: §8交易邮箱");
        assertSaid(run("bob: /market mailbox", "click bob 49 right", "show bob"), "§b[购买收据] | §7物品：§fDiamond");
        assertSaid(run("show bob"), "§7出售者：§falice");
    }

    @Test
    void enableSettlesExpiredListings() throws IOException {
        // Both listings expired at epoch millisecond 1. One is an auction with a highest bidder at
        // 100; the other is an unsold point listing.
        writeData("""
                listings:
                  sold: {type: AUCTION, currency: COINS, seller-id: %s, seller-name: alice,
                         item: {type: DIAMOND, amount: 3}, starting-price: 50, current-price: 100,
                         created-at: 0, expires-at: 1, highest-bidder-id: %s, highest-bidder-name: bob}
                  unsold: {type: MARKET, currency: POINT, seller-id: %s, seller-name: alice,
                           item: {type: DIAMOND_SWORD, amount: 1}, starting-price: 20, current-price: 20,
                           created-at: 0, expires-at: 1}
                """.formatted(ALICE, BOB, ALICE));
        // Settlement must happen during enable, before any expiry check runs, since no wait line
        // follows.
        start();
        // alice receives the winning 100 coins less 5% tax, which is 95.
        assertSaid(run("join alice", "join bob", "show alice"), "balance: coins=95 point=0");
        // The winning bidder gets the auctioned item.
        assertSaid(run("bob: /market mailbox", "show bob"), "slot 9: DIAMOND x3 | §7来源：§f拍卖成交：Diamond");
        // The unsold item goes back to its seller.
        assertSaid(run("alice: /market mailbox", "show alice"), "slot 9: DIAMOND_SWORD x1 | §7来源：§f上架过期返还：Diamond Sword");
    }

    @Test
    void tabCompletesTheThreeCommands() throws IOException {
        start();
        run("join alice");
        assertSaid(run("tab alice /market "), "[alice] tab: add, mailbox");
        assertSaid(run("tab alice /auction "), "[alice] tab: add");
        // The partial word "c" narrows the choices to coins.
        assertSaid(run("tab alice /market add c"), "[alice] tab: coins");
        // The main command offers no completions.
        assertEquals(List.of("[alice] tab: "), run("tab alice /marketandauction "));
    }

    @Test
    void refusesConsoleUnpermittedPlayersAndBareCommands() throws IOException {
        start();
        assertSaid(run("console: /market"), "[console] This command can only be used by players.");
        // Explicit permission settings override plugin.yml defaults: alice loses use, bob loses
        // listing.
        run("join alice", "join bob", "perm alice marketandauction.use false", "perm bob marketandauction.list false");
        assertSaid(run("alice: /marketandauction"), "你没有使用该功能的权限");
        assertSaid(run("hold bob DIAMOND 1", "bob: /market add coins 10"), "你没有上架物品的权限");
        // A bare command prints its usage line.
        assertSaid(run("bob: /market"), "§e/market add <coins|point> [价格]");
        assertSaid(run("bob: /auction"), "§e/auction add <coins|point> [起拍价]");
    }

    // Rules and error paths

    @Test
    void taxIsRoundedDownAndAZeroNetNeedsNoCredit() throws IOException {
        // Only the point tax is set, so the coins tax keeps its default of 5.
        writeFile("config.yml", "tax-rates:\n  point: 100\n");
        start();
        // 5% of 99 is 4.95, rounded down to 4, so alice receives 95.
        trade(99);
        assertSaid(run("show alice"), "balance: coins=95");
        // A 100% point tax on 10 leaves alice a net of 0 points.
        run("money bob point 10", "hold alice PAPER 1", "alice: /market add point 10", "bob: /marketandauction",
                "click bob 23 left", "click bob 9 left");
        assertSaid(run("click bob 9 left"), "购买成功");
        assertSaid(run("show alice"), "point=0");
    }

    @Test
    void purchaseFailsWhenTheBuyerIsShortOrTheSellerIsFull() throws IOException {
        start();
        // bob has 50 coins, and the price is 100.
        run("join alice", "join bob", "money bob coins 50", "hold alice DIAMOND 5", "alice: /market add coins 100",
                "bob: /marketandauction", "click bob 19 left", "click bob 9 left");
        assertSaid(run("click bob 9 left"), "余额不足，购买失败");
        // bob now has 100, but alice sits at Long.MAX_VALUE, so crediting her 95 would overflow.
        // One click asks for confirmation again, and the next one tries the purchase.
        run("money bob coins 50", "money alice coins " + Long.MAX_VALUE, "click bob 9 left");
        assertSaid(run("click bob 9 left"), "卖家余额已达上限");
        // The refused purchase leaves bob's coins untouched.
        assertSaid(run("show bob"), "balance: coins=100");
    }

    @Test
    void pointPricesAboveTheIntRangeAreRefused() throws IOException {
        start();
        // 2147483648 is Integer.MAX_VALUE + 1, and point balances are ints.
        assertSaid(run("join alice", "hold alice DIAMOND 1", "alice: /market add point 2147483648"), "价格必须是该货币支持范围内的正整数");
        // The refused listing leaves the item in hand.
        assertSaid(run("show alice"), "inventory: DIAMOND x1");
    }

    @Test
    void highestBidderCannotBidAgain() throws IOException {
        start();
        // Two clicks make bob the highest bidder, and a third asks him to confirm again.
        run("join alice", "join bob", "money bob coins 100", "hold alice DIAMOND 1", "alice: /auction add coins 50",
                "bob: /marketandauction", "click bob 21 left", "click bob 9 left", "click bob 9 left", "click bob 9 left");
        assertSaid(run("click bob 9 left"), "你已经是当前最高出价者");
    }

    @Test
    void confirmationFollowsTheLastClickedEntryAndAGoneListingRefreshes() throws Exception {
        start();
        run("join alice", "join bob", "join carol", "money bob coins 100", "hold alice DIAMOND 1",
                "alice: /market add coins 10");
        // A later creation time puts the paper first, at slot 9, and the diamond at slot 10.
        Thread.sleep(5);
        // carol opens the coins market now, so her screen keeps showing the paper at slot 9 after
        // it is sold.
        run("hold alice PAPER 1", "alice: /market add coins 10",
                "carol: /marketandauction", "click carol 19 left", "bob: /marketandauction", "click bob 19 left");
        // The confirmation follows whichever entry was clicked last: 9, then 10, then 9 again only
        // asks each time and never buys.
        List<String> output = run("click bob 9 left", "click bob 10 left", "click bob 9 left", "show bob");
        assertTrue(output.stream().noneMatch(line -> line.contains("购买成功")), output::toString);
        assertSaid(output, "slot 10: DIAMOND x1");
        // A repeated click on the same entry confirms the paper purchase.
        run("click bob 9 left");
        // carol's stale screen still shows the sold paper, so clicking it reports that the item no
        // longer exists and refreshes the screen.
        assertSaid(run("click carol 9 left"), "该商品已不存在");
    }

    @Test
    void mailThatDoesNotFitStaysInTheMailbox() throws IOException {
        // 37 unstackable swords with creation times 0 to 36, one more than bob's 36 storage slots
        // can hold.
        StringBuilder mail = new StringBuilder("mailboxes:\n  " + BOB + ":\n");
        for (int i = 0; i < 37; i++) {
            mail.append("    m").append(i).append(": {item: {type: DIAMOND_SWORD, amount: 1}, created-at: ").append(i).append("}\n");
        }
        writeData(mail.toString());
        start();
        run("join bob", "bob: /market mailbox");
        // Each claim takes the first mail, so 36 claims fill every storage slot.
        for (int i = 0; i < 36; i++) {
            run("click bob 9 left");
        }
        assertSaid(run("click bob 9 left"), "背包空间不足");
        assertSaid(run("show bob"), "slot 9: DIAMOND_SWORD x1");
    }

    @Test
    void recordLimitDropsTheOldest() throws IOException {
        // A limit of 10 with 10 seeded sales records, timestamped 1 to 10.
        writeFile("config.yml", "record-limit: 10\n");
        StringBuilder records = new StringBuilder("records:\n  sales:\n    " + ALICE + ":\n");
        for (int i = 1; i <= 10; i++) {
            records.append("      r").append(i).append(": {item-name: old").append(i).append(", price: 1, timestamp: ")
                    .append(i).append("}\n");
        }
        writeData(records.toString());
        start();
        // The trade adds an 11th record, so old1, the record with the lowest timestamp, must be
        // dropped.
        trade(100);
        List<String> shown = run("alice: /market mailbox", "click alice 49 left", "show alice");
        assertSaid(shown, "§7物品：§fDiamond");
        // The trailing " |" keeps "old1" from matching inside "old10".
        assertSaid(shown, "§7物品：§fold2 |");
        assertTrue(shown.stream().noneMatch(line -> line.contains("§7物品：§fold1 |")), shown::toString);
    }

    @Test
    void invalidEntriesInTheDataFileAreSkipped() throws IOException {
        // One valid listing, one whose seller-id isn't a UUID, one with a currency missing from
        // CurrencyType, and a mailbox keyed by a non-UUID.
        writeData("""
                listings:
                  good: {type: MARKET, currency: COINS, seller-id: %s, item: {type: DIAMOND, amount: 2},
                         current-price: 5, created-at: 2, expires-at: 9999999999999}
                  no-seller: {type: MARKET, currency: COINS, seller-id: nope, item: {type: PAPER, amount: 1},
                              created-at: 1, expires-at: 9999999999999}
                  bad-currency: {type: MARKET, currency: GOLD, seller-id: %s, item: {type: PAPER, amount: 1},
                                 created-at: 0, expires-at: 9999999999999}
                mailboxes:
                  not-a-uuid: {m1: {item: {type: PAPER, amount: 1}}}
                  %s: {m2: {item: {type: STONE, amount: 4}}}
                """.formatted(ALICE, ALICE, BOB));
        start();
        run("join bob");
        List<String> market = run("bob: /marketandauction", "click bob 19 left", "show bob");
        assertSaid(market, "slot 9: DIAMOND x2");
        // Only the valid listing may appear.
        assertTrue(market.stream().noneMatch(line -> line.contains("slot 10:")), market::toString);
        assertSaid(run("bob: /market mailbox", "show bob"), "slot 9: STONE x4");
    }

    // Helpers

    /**
     * alice lists 5 diamonds on the coins market at the price, and bob, given 500 coins, buys them.
     */
    private List<String> trade(long price) {
        // The show between the two clicks puts bob's confirmation lore into the returned lines,
        // which the purchase test checks.
        return run("join alice", "join bob", "money bob coins 500", "hold alice DIAMOND 5",
                "alice: /market add coins " + price, "bob: /marketandauction", "click bob 19 left",
                "click bob 9 left", "show bob", "click bob 9 left");
    }

    private void start() throws IOException {
        server = new Server(dir);
        // The plugin is read from target/classes, so its compiled classes and plugin.yml must be
        // built before the tests run.
        server.load(new File("target/classes"));
    }

    private List<String> run(String... lines) {
        // Records where output ends now, so only the lines printed for these actions are returned.
        int from = server.output.size();
        for (String line : lines) {
            server.run(line);
        }
        // A copy is returned because the server's output list keeps growing.
        return new ArrayList<>(server.output.subList(from, server.output.size()));
    }

    private File data(String name) {
        // The Server gives each plugin plugins/NAME as its data folder, and this plugin is named
        // MarketAndAuction.
        return new File(dir, "plugins/MarketAndAuction/" + name);
    }

    private void writeData(String yaml) throws IOException {
        writeFile("market-data.yml", yaml);
    }

    private void writeFile(String name, String text) throws IOException {
        // Files are written before start, when the data folder may not exist yet.
        data(name).getParentFile().mkdirs();
        Files.writeString(data(name).toPath(), text, StandardCharsets.UTF_8);
    }

    private static void assertSaid(List<String> output, String text) {
        // Substring match. On failure, the message lists every captured line.
        assertTrue(output.stream().anyMatch(line -> line.contains(text)), () -> "no \"" + text + "\" in " + output);
    }

    private static UUID offlineId(String name) {
        // Name-based UUID of "OfflinePlayer:" + name, the same formula Bukkit uses for
        // offline-mode players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
