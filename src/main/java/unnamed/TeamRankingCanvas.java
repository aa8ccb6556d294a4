/*
 * Shows a paged table of teams with matches, points and ranking columns read from a server stream,
 * and the highlighted team's name goes to the shared ticker. loadData fills the list and, if the
 * request is still running, switches to the favorites store screen. On an empty reply or an
 * IOException it shows a notice and returns to the secondary item cache screen. render draws a
 * header whose column positions depend on screen width, builds the Pager on first use, and stores
 * tableTop, which the tap handler uses to map a touch to a row. Key, tap and drag handlers change
 * the selection or page and set needsRedraw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class TeamRankingCanvas extends BaseScreen implements DataListener {
    /**
     * Set by handleResult. loadData opens the next screen only while this task is still running.
     */
    private RequestTask listener = null;
    private int selectedIndex = 0;
    /**
     * Parsed rows, replaced with a new list on every load.
     */
    private SplitResult teams;
    private Pager scroller;
    /**
     * Static, so it is computed once from the bold font's height when the class loads.
     */
    private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight() + 2;
    /**
     * Y where the table body starts. render sets it and the tap handler reads it, so taps are only
     * mapped correctly after one render.
     */
    private int tableTop;
    
    public final void handleResult(RequestTask listener) {
        this.listener = listener;
    }
    
    protected final void onKeyRepeated(int tick) {
    }
    
    /**
     * Only a back command is offered. There is no selection command, and selecting a row only
     * highlights it.
     */
    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }
    
    protected final void onCommand(AppCommand command) {
        // Going back stops any running task so a late loadData can't switch screens, and drops the
        // controller's favoritesStore reference.
        if (command == MainController.getInstance().backCommand) {
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
            if (listener != null) {
                listener.running = false;
                listener = null;
            }
            MainController.getInstance().favoritesStore = null;
            Runtime.getRuntime().gc();
            System.gc();
        } else if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            MainController.getInstance().canvas.refresh();
        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }
    }
    
    protected final void onKeyPressed(int action) {
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !needsRedraw) {
            switch (MainController.getInstance().canvas.getGameAction(action)) {
                case Canvas.UP:
                    // UP is refused while the selection is on the first visible row. Each accepted
                    // step also calls retreat on the pager.
                    if (selectedIndex > 0 && scroller != null && selectedIndex > scroller.firstIndex) {
                        selectedIndex--;
                        scroller.retreat();
                    } else {
                        return;
                    }
                    break;
                case Canvas.DOWN:
                    if (scroller != null && selectedIndex < scroller.total - 1) {
                        selectedIndex++;
                        // As in the results list, this reduces to selectedIndex >= lastIndex with
                        // scrolling enabled. With lastIndex 8, moving onto index 8 advances the
                        // page.
                        if (selectedIndex >= scroller.lastIndex - 1 && scroller.scrollable &&
                                selectedIndex >= scroller.lastIndex) {
                            scroller.advance();
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            needsRedraw = true;
            MainController.getInstance().canvas.refresh();
        }
    }
    
    /**
     * Same paging rules as the results screen: drag up pages back and drag down pages forward
     * within the pager's bounds, the selection becomes -1, and the ticker is cleared.
     */
    protected final void onPointerDragged(int y1, int y2) {
        if (MainController.getInstance().started) {
            return;
        } else if (y2 < y1) {
            if (!MainController.getInstance().started && scroller != null && scroller.firstIndex > 0) {
                scroller.retreat();
                MainController.getInstance().ticker.clear();
                selectedIndex = -1;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        } else if (y2 > y1) {
            if (!MainController.getInstance().started && scroller != null && scroller.lastIndex < scroller.total) {
                scroller.advance();
                MainController.getInstance().ticker.clear();
                selectedIndex = -1;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }
    
    protected final void onPointerPressed(int x, int y) {
        if (!MainController.getInstance().canvas.inMenu && !needsRedraw) {
            ImageCache imageCache = MainController.getInstance().getImageCache();
            // The touch is measured from tableTop, so header taps give negative offsets. The row
            // pitch is rowHeight plus the separator plus 5, and adding firstIndex gives an
            // absolute index.
            int newSel = GameCanvas.scrollPosition(x, y - tableTop, getWidth(), getHeight() - tableTop,
                    rowHeight + imageCache.getListingSeparator().getHeight() + 5,
                    rowHeight + imageCache.getListingSeparator().getHeight() + 5,
                    selectedIndex, true);
            if (scroller != null) {
                newSel += scroller.firstIndex;
            }
            // Only rows on the current page can be selected by tapping, and a tap never opens
            // anything.
            if (newSel < scroller.lastIndex) {
                selectedIndex = newSel;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }
    
    public final void loadData(InputStream reader) {
        if (MainController.getInstance().ticker != null) {
            MainController.getInstance().ticker.clear();
        }
        
        try {
            DataReader reader2 = new DataReader();
            // A count of 0 or less is treated as no data available.
            int teams = reader2.readInt(reader);
            this.teams = new SplitResult();
            
            if (teams > 0) {
                for (int idx = 0; idx < teams; idx++) {
                    ProfileInfo team = new ProfileInfo();
                    // Leading int per team is read and discarded.
                    reader2.readInt(reader);
                    team.displayName = reader2.readString(reader); // name
                    team.email = reader2.readString(reader);
                    team.level = reader2.readInt(reader); // matches
                    team.userId = reader2.readInt(reader); // points
                    team.score = reader2.readInt(reader); // rank
                    // Read but not used by render.
                    team.status = reader2.readInt(reader);
                    this.teams.add(team);
                }
                // The screen switch happens only if the request was not cancelled while the data
                // was loading.
                if (listener != null && listener.running) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesStore(), 0);
                }
            } else {
                if (listener != null) {
                    listener.running = false;
                    listener = null;
                }
                MainController.getInstance().getSettingsState().showMessage(5,
                        "Info", "Teams ranking is not available, Please retry later.", true);
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
                MainController.getInstance().favoritesStore = null;
                System.gc();
                Runtime.getRuntime().gc();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.running = false;
                listener = null;
            }
            MainController.getInstance().getSettingsState().showMessage(5,
                    "Info", "Teams ranking is not available, Please retry later.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
            MainController.getInstance().favoritesStore = null;
            System.gc();
            Runtime.getRuntime().gc();
        }
    }
    
    public final void cancel() {
    }
    
    public final void paint(Graphics g) {
    }
    
    /**
     * Clears the ticker, draws the header, then the visible rows. Every number is drawn in the
     * row's current font, so the highlighted team's numbers are bold too.
     */
    protected final Image render(Graphics g) {
        if (needsRedraw) {
            MainController.getInstance().ticker.clear();
            TextLabel label;
            ProfileInfo team;
            int x;
            int y;
            int quarter = getWidth();
            int startX = 5;
            // The team name column takes the left third of the width, and the three numeric
            // columns share the remaining two thirds.
            int matchesStart = quarter / 3;
            int pointsStart = 0;
            int rankStart = 0;
            MainController.drawBackground(g);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.select(Font.STYLE_PLAIN);
            if (MainController.screenWidth < 240) {
                // Screens narrower than 240 px use abbreviated headers. The leftover width of the
                // right two thirds, after the headers' width, startX and 3 px, is split into two
                // gaps. With width 176 and the headers 70 px wide: (117 - 70 - 5 - 3) / 2 = 19.
                int space = ((quarter << 1) / 3 - Fonts.getTahomaBoldFont().stringWidth("MtchsPtsRkng") - startX - 3) / 2;
                TextUtil.drawString("Team", startX, 5 + 3, g);
                
                TextUtil.drawString("Mtchs", matchesStart + 4, 5 + 3, g);
                pointsStart = matchesStart + Fonts.getTahomaBoldFont().stringWidth("Mtchs") + space;
                TextUtil.drawString("Pts", pointsStart, 5 + 3, g);
                rankStart = pointsStart + Fonts.getTahomaBoldFont().stringWidth("Pts") + space;
                TextUtil.drawString("Rkng", rankStart, 5 + 3, g);
            } else {
                startX = 5;
                quarter = getWidth();
                // Wide layout assumes the full headers take 130 px. With width 240, space = (160 -
                // 130) / 2 = 15, and "Matches" starts at 80 + 8 = 88.
                int space = ((quarter << 1) / 3 - 130) / 2;
                matchesStart = quarter / 3;
                TextUtil.drawString("Team", startX, 5 + 3, g);
                
                TextUtil.drawString("Matches", matchesStart + 8, 5 + 3, g);
                pointsStart = matchesStart + Fonts.getTahomaBoldFont().stringWidth("Matches") + space;
                TextUtil.drawString("Points", pointsStart, 5 + 3, g);
                // The ranking header is pulled 8 px left of the gap after "Points".
                rankStart = pointsStart + (Fonts.getTahomaBoldFont().stringWidth("Points") + space - 8);
                TextUtil.drawString("Ranking", rankStart, 5 + 3, g);
            }
            // The header band is rowHeight + 5 below a 6 px margin. Taps count from 3 px lower,
            // and the first row is drawn 10 px lower.
            x = 6 + (rowHeight + 5);
            tableTop = x + 3;
            y = x + 10;
            if (teams != null && teams.size() > 0) {
                ImageCache imageCache = MainController.getInstance().getImageCache();
                if (scroller == null) {
                    // Pager built once, using the height left below the header and a per-row
                    // divisor of rowHeight + 1 + separator + 2.
                    scroller = new Pager(teams.size(), getHeight() - y, (getHeight() - y) / (rowHeight + 1 +
                            imageCache.getListingSeparator().getHeight() + 2));
                }
                for (int idx = scroller.firstIndex; idx < scroller.lastIndex; idx++) {
                    team = (ProfileInfo) teams.get(idx);
                    quarter = getWidth();
                    matchesStart = quarter / 3;
                    if (idx == selectedIndex) {
                        Fonts.current = Fonts.getTahomaBoldFont();
                        Fonts.current.select(Font.STYLE_PLAIN);
                        
                        // The highlighted team name goes to the ticker, limited to the name
                        // column's width, instead of being drawn here.
                        label = new TextLabel(team.displayName,
                                startX, y + ((rowHeight - Fonts.current.getHeight()) / 2) - 3 +
                                MainController.yOffset, matchesStart, Fonts.current.getHeight() + 2,
                                Fonts.current, 0, (byte) 0);
                        MainController.getInstance().ticker.add(label);
                        MainController.getInstance().ticker.start();
                    } else {
                        Fonts.current = Fonts.getNormalFont();
                        Fonts.current.select(Font.STYLE_PLAIN);
                        // Other names are clipped to the name column minus 2 px so long names
                        // don't run into the matches column.
                        g.setClip(startX - 1, y - 3 + ((rowHeight - Fonts.current.getHeight()) / 2) + 1,
                                matchesStart - 2, rowHeight + 1);
                        TextUtil.drawString(team.displayName, startX, y - 3 +
                                ((rowHeight - Fonts.current.getHeight()) / 2) + 1, g);
                        g.setClip(0, 0, getWidth(), getHeight());
                    }
                    x = Fonts.current.stringWidth(Integer.toString(team.level));
                    // Centres the number between matchesStart and pointsStart. With matchesStart
                    // 80, pointsStart 150 and a 12 px number: 80 + (150 - 12 - 80) / 2 = 109.
                    x = matchesStart + ((pointsStart - x - matchesStart) / 2);
                    int textY = y - 3 + ((rowHeight - Fonts.current.getHeight()) / 2) + 1;
                    // The clip size comes from the inherited cachedWidth and cachedHeight fields,
                    // and it is reset to the full screen after each number.
                    g.setClip(x, textY, cachedWidth, cachedHeight);
                    TextUtil.drawString(Integer.toString(team.level), x, textY, g);
                    g.setClip(0, 0, getWidth(), getHeight());
                    x = Fonts.current.stringWidth(Integer.toString(team.userId));
                    // Points are centred between pointsStart and rankStart and then moved 5 px
                    // left. The ranking value below is centred between rankStart and the right
                    // edge, also 5 px left.
                    x = pointsStart + ((rankStart - x - pointsStart) / 2) - 5;
                    g.setClip(x, textY, cachedWidth, cachedHeight);
                    TextUtil.drawString(Integer.toString(team.userId), x, textY, g);
                    g.setClip(0, 0, getWidth(), getHeight());
                    x = Fonts.current.stringWidth(Integer.toString(team.score));
                    x = rankStart + ((getWidth() - x - rankStart) / 2) - 5;
                    g.setClip(x, textY, cachedWidth, cachedHeight);
                    TextUtil.drawString(Integer.toString(team.score), x, textY, g);
                    g.setClip(0, 0, getWidth(), getHeight());
                    // Each row takes rowHeight + 2, the separator drawn 2 px above the new y, then
                    // the separator height + 2.
                    y += rowHeight;
                    y += 2;
                    g.drawImage(imageCache.getListingSeparator(),
                            (getWidth() - imageCache.getListingSeparator().getWidth()) / 2, y - 2,
                            0);
                    y = y + imageCache.getListingSeparator().getHeight() + 2;
                }
            }
            // The scroll track is drawn from tableTop in the right-most 4 px, and only when the
            // pager can scroll.
            if (scroller != null && scroller.scrollable) {
                MainController.getInstance().drawTiledBackground(g, getWidth() - 4, tableTop, scroller.trackLength,
                        scroller.step, scroller.trackLength);
            }
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }
}
