/*
 * Shows a map of 60 linked nodes inside a frame and lets the player move a cursor between them.
 * The constructor fills four tables: the node for each unit, the link lines, each node's neighbour
 * in four directions, and node coordinates. It then starts the cursor at the level's map node.
 * paint draws nodes, links, markers, the node label and an icon, plus a blinking cursor and
 * bobbing arrows in mode 1. handleKey uses the shared static GameScreen mode, selection and
 * screen: mode 0 switches screens or closes, mode 1 moves the cursor or confirms. Keys that do not
 * close set screen 4 and bit 1 of level.dirtyFlags, and paint clears the flags after drawing.
 */
package app.map;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends GameScreen
{
    /**
     * Read in paint by the same index as level.unitStates. Slot 11 is never assigned, so it keeps
     * the default 0.
     */
    private short[] unitNodes;        // 各单位所在节点
    /**
     * Each row is {start node, end node, axis flag}, and paint draws one line per row.
     */
    private byte[][] links;           // 连接列表
    /**
     * Pixels trimmed from each end of a link along its axis. At 2, a line starts at the edge of
     * the 4-pixel box drawn around each node.
     */
    private byte linkOffset;          // 连线偏移
    /**
     * Kept in map space (before the +42/+75 screen shift) and only ever copied from nodePositions
     * of currentNode.
     */
    private short cursorX;            // 光标 X
    private short cursorY;            // 光标 Y
    /**
     * Indexed [node][direction]. An entry equal to its own row keeps the cursor in place. By
     * nodePositions, direction 0 raises y, 1 raises x, 2 lowers y and 3 lowers x; for example,
     * node 3 at (90,138) goes to node 4 at (90,150) in direction 0.
     */
    private byte[][] moveTable;       // 移动表
    /**
     * Node under the cursor, also printed as the label number in paint.
     */
    private byte currentNode;         // 当前节点
    /**
     * Map-space coordinates. Rows 60 to 63 hold -1 and are never drawn, since paint only loops
     * over the first 60.
     */
    private short[][] nodePositions;  // 节点坐标

    public MapScreen(GameApp app)
    {
        super(app);

        // unitNodes: 每个单位对应的节点索引
        this.unitNodes = new short[60];
        // Units may share a node: units 3, 5, 8 and 10 all sit on node 11, so their markers
        // overlap.
        this.unitNodes[0] = 4;
        this.unitNodes[1] = 5;
        this.unitNodes[2] = 9;
        this.unitNodes[3] = 0xb;
        this.unitNodes[4] = 0xd;
        this.unitNodes[5] = 0xb;
        this.unitNodes[6] = 0x11;
        this.unitNodes[7] = 0xf;
        this.unitNodes[8] = 0xb;
        this.unitNodes[9] = 0x11;
        this.unitNodes[10] = 0xb;
        this.unitNodes[12] = 0x10;
        this.unitNodes[13] = 27;
        this.unitNodes[14] = 28;
        this.unitNodes[15] = 27;
        this.unitNodes[16] = 33;
        this.unitNodes[17] = 35;
        this.unitNodes[18] = 35;
        this.unitNodes[19] = 40;
        this.unitNodes[20] = 35;
        this.unitNodes[21] = 47;
        this.unitNodes[22] = 44;
        this.unitNodes[23] = 48;
        this.unitNodes[24] = 51;
        this.unitNodes[25] = 19;
        this.unitNodes[26] = 24;
        this.unitNodes[27] = 35;
        this.unitNodes[28] = 35;
        this.unitNodes[29] = 24;
        this.unitNodes[30] = 20;
        this.unitNodes[31] = 11;
        this.unitNodes[32] = 35;
        this.unitNodes[33] = 12;
        this.unitNodes[34] = 11;
        this.unitNodes[35] = 12;
        this.unitNodes[36] = 26;
        this.unitNodes[37] = 31;
        this.unitNodes[38] = 28;
        this.unitNodes[39] = 28;
        this.unitNodes[40] = 30;
        this.unitNodes[41] = 31;
        this.unitNodes[42] = 32;
        this.unitNodes[43] = 39;
        this.unitNodes[44] = 54;
        this.unitNodes[45] = 41;
        this.unitNodes[46] = 38;
        this.unitNodes[47] = 45;
        this.unitNodes[48] = 54;
        this.unitNodes[49] = 28;
        this.unitNodes[50] = 11;
        this.unitNodes[51] = 26;
        this.unitNodes[52] = 35;
        this.unitNodes[53] = 35;
        this.unitNodes[54] = 42;
        this.unitNodes[55] = 28;
        this.unitNodes[56] = 28;
        this.unitNodes[57] = 35;
        this.unitNodes[58] = 11;
        this.unitNodes[59] = 35;

        // links: 起点、终点、方向（1 水平偏移，0 垂直偏移）
        this.links = new byte[67][];
        // With flag 1 both ends share a y value, e.g. nodes 36 (7,54) and 37 (19,54). With flag 0
        // they share x, e.g. nodes 40 (19,30) and 38 (19,42).
        this.links[0] = new byte[]{36, 37, 1};
        this.links[1] = new byte[]{40, 38, 0};
        this.links[2] = new byte[]{38, 37, 0};
        this.links[3] = new byte[]{37, 39, 1};
        this.links[4] = new byte[]{39, 35, 0};
        this.links[5] = new byte[]{35, 52, 0};
        this.links[6] = new byte[]{54, 53, 1};
        this.links[7] = new byte[]{53, 52, 1};
        this.links[8] = new byte[]{35, 34, 1};
        this.links[9] = new byte[]{44, 43, 0};
        this.links[10] = new byte[]{43, 42, 0};
        this.links[11] = new byte[]{42, 41, 0};
        this.links[12] = new byte[]{41, 34, 0};
        this.links[13] = new byte[]{34, 33, 1};
        this.links[14] = new byte[]{42, 46, 1};
        this.links[15] = new byte[]{41, 45, 1};
        this.links[16] = new byte[]{46, 47, 1};
        this.links[17] = new byte[]{49, 48, 0};
        this.links[18] = new byte[]{48, 47, 0};
        this.links[19] = new byte[]{46, 45, 0};
        this.links[20] = new byte[]{45, 33, 0};
        this.links[21] = new byte[]{33, 31, 0};
        this.links[22] = new byte[]{31, 30, 0};
        this.links[23] = new byte[]{30, 29, 0};
        this.links[24] = new byte[]{29, 27, 0};
        this.links[25] = new byte[]{27, 26, 0};
        this.links[26] = new byte[]{26, 1, 0};
        this.links[27] = new byte[]{0, 1, 1};
        this.links[28] = new byte[]{31, 32, 1};
        this.links[29] = new byte[]{27, 28, 1};
        this.links[30] = new byte[]{49, 50, 1};
        this.links[31] = new byte[]{51, 50, 0};
        this.links[32] = new byte[]{26, 15, 1};
        this.links[33] = new byte[]{1, 2, 1};
        this.links[34] = new byte[]{48, 47, 0};
        this.links[35] = new byte[]{19, 18, 0};
        this.links[36] = new byte[]{18, 17, 0};
        this.links[37] = new byte[]{17, 16, 0};
        this.links[38] = new byte[]{16, 13, 0};
        this.links[39] = new byte[]{13, 14, 0};
        this.links[40] = new byte[]{14, 25, 0};
        this.links[41] = new byte[]{15, 25, 1};
        this.links[42] = new byte[]{2, 3, 1};
        this.links[43] = new byte[]{25, 3, 0};
        this.links[44] = new byte[]{3, 4, 0};
        this.links[45] = new byte[]{14, 15, 0};
        this.links[46] = new byte[]{6, 5, 0};
        this.links[47] = new byte[]{5, 7, 1};
        this.links[48] = new byte[]{7, 8, 0};
        this.links[49] = new byte[]{8, 9, 0};
        this.links[50] = new byte[]{13, 11, 1};
        this.links[51] = new byte[]{11, 10, 1};
        this.links[52] = new byte[]{9, 10, 0};
        this.links[53] = new byte[]{24, 23, 0};
        this.links[54] = new byte[]{23, 22, 0};
        this.links[55] = new byte[]{21, 22, 1};
        this.links[56] = new byte[]{3, 4, 0};
        this.links[57] = new byte[]{3, 4, 0};
        this.links[58] = new byte[]{14, 12, 1};
        this.links[59] = new byte[]{11, 12, 0};
        this.links[60] = new byte[]{12, 20, 0};
        this.links[61] = new byte[]{25, 20, 1};
        this.links[62] = new byte[]{20, 21, 1};
        this.links[63] = new byte[]{58, 59, 1};
        this.links[64] = new byte[]{58, 55, 0};
        this.links[65] = new byte[]{55, 56, 1};
        this.links[66] = new byte[]{56, 57, 1};
        this.linkOffset = 2;

        // moveTable: 每个节点在四个方向上的相邻节点
        this.moveTable = new byte[64][];
        this.moveTable[0] = new byte[]{0, 1, 34, 0};
        this.moveTable[1] = new byte[]{1, 2, 26, 0};
        this.moveTable[2] = new byte[]{2, 3, 15, 1};
        this.moveTable[3] = new byte[]{4, 3, 25, 2};
        // Node 4 only leads back to node 3 in direction 2; its other three entries point at
        // itself.
        this.moveTable[4] = new byte[]{4, 4, 3, 4};
        this.moveTable[5] = new byte[]{11, 7, 6, 18};
        this.moveTable[6] = new byte[]{5, 6, 6, 19};
        this.moveTable[7] = new byte[]{8, 7, 7, 5};
        this.moveTable[8] = new byte[]{9, 8, 7, 17};
        this.moveTable[9] = new byte[]{10, 9, 8, 16};
        this.moveTable[10] = new byte[]{21, 24, 9, 11};
        this.moveTable[11] = new byte[]{12, 10, 5, 13};
        this.moveTable[12] = new byte[]{20, 23, 11, 14};
        this.moveTable[13] = new byte[]{14, 11, 16, 29};
        this.moveTable[14] = new byte[]{25, 12, 13, 28};
        this.moveTable[15] = new byte[]{2, 25, 50, 26};
        this.moveTable[16] = new byte[]{13, 9, 17, 30};
        this.moveTable[17] = new byte[]{16, 8, 18, 32};
        this.moveTable[18] = new byte[]{17, 5, 19, 33};
        this.moveTable[19] = new byte[]{18, 6, 19, 45};
        this.moveTable[20] = new byte[]{20, 21, 12, 25};
        this.moveTable[21] = new byte[]{21, 22, 10, 20};
        this.moveTable[22] = new byte[]{22, 22, 23, 21};
        this.moveTable[23] = new byte[]{22, 23, 24, 12};
        this.moveTable[24] = new byte[]{23, 24, 55, 10};
        this.moveTable[25] = new byte[]{3, 20, 14, 15};
        this.moveTable[26] = new byte[]{1, 15, 27, 26};
        this.moveTable[27] = new byte[]{26, 28, 29, 27};
        this.moveTable[28] = new byte[]{28, 14, 32, 27};
        this.moveTable[29] = new byte[]{27, 13, 30, 29};
        this.moveTable[30] = new byte[]{29, 16, 31, 52};
        this.moveTable[31] = new byte[]{30, 32, 33, 31};
        this.moveTable[32] = new byte[]{28, 17, 47, 31};
        this.moveTable[33] = new byte[]{31, 18, 45, 34};
        this.moveTable[34] = new byte[]{0, 33, 41, 35};
        this.moveTable[35] = new byte[]{52, 34, 39, 35};
        this.moveTable[36] = new byte[]{54, 37, 36, 36};
        this.moveTable[37] = new byte[]{53, 39, 38, 36};
        this.moveTable[38] = new byte[]{37, 42, 40, 38};
        this.moveTable[39] = new byte[]{35, 41, 39, 37};
        this.moveTable[40] = new byte[]{38, 43, 40, 40};
        this.moveTable[41] = new byte[]{34, 45, 42, 39};
        this.moveTable[42] = new byte[]{41, 46, 43, 38};
        this.moveTable[43] = new byte[]{42, 48, 44, 40};
        this.moveTable[44] = new byte[]{43, 49, 44, 44};
        this.moveTable[45] = new byte[]{33, 19, 46, 41};
        this.moveTable[46] = new byte[]{45, 47, 46, 42};
        this.moveTable[47] = new byte[]{32, 47, 48, 46};
        this.moveTable[48] = new byte[]{47, 48, 49, 43};
        this.moveTable[49] = new byte[]{48, 50, 49, 44};
        this.moveTable[50] = new byte[]{15, 55, 51, 49};
        this.moveTable[51] = new byte[]{50, 58, 51, 51};
        this.moveTable[52] = new byte[]{52, 30, 35, 53};
        this.moveTable[53] = new byte[]{53, 52, 37, 54};
        this.moveTable[54] = new byte[]{54, 53, 36, 54};
        this.moveTable[55] = new byte[]{24, 56, 58, 50};
        this.moveTable[56] = new byte[]{56, 57, 59, 55};
        this.moveTable[57] = new byte[]{57, 57, 57, 56};
        this.moveTable[58] = new byte[]{55, 59, 58, 51};
        this.moveTable[59] = new byte[]{56, 59, 59, 58};
        // Placeholder rows. Rows 0 to 59 only name nodes 0 to 59, so moving from a node below 60
        // never reaches these.
        this.moveTable[60] = new byte[]{-1, -1, -1, -1};
        this.moveTable[61] = new byte[]{-1, -1, -1, -1};
        this.moveTable[62] = new byte[]{-1, -1, -1, -1};
        this.moveTable[63] = new byte[]{-1, -1, -1, -1};

        // nodePositions: 节点坐标
        this.nodePositions = new short[][] {
            new short[]{43, 138},
            new short[]{54, 138},
            new short[]{78, 138},
            new short[]{90, 138},
            new short[]{90, 150},
            new short[]{102, 66},
            new short[]{102, 54},
            new short[]{114, 66},
            new short[]{114, 78},
            new short[]{114, 90},
            new short[]{114, 102},
            new short[]{102, 102},
            new short[]{102, 114},
            new short[]{90, 102},
            new short[]{90, 114},
            new short[]{78, 126},
            new short[]{90, 90},
            new short[]{90, 78},
            new short[]{90, 66},
            new short[]{90, 54},
            new short[]{102, 126},
            new short[]{114, 126},
            new short[]{126, 126},
            new short[]{126, 114},
            new short[]{126, 102},
            new short[]{90, 126},
            new short[]{54, 126},
            new short[]{54, 114},
            new short[]{66, 114},
            new short[]{54, 102},
            new short[]{54, 90},
            new short[]{54, 78},
            new short[]{66, 78},
            new short[]{54, 66},
            new short[]{43, 66},
            new short[]{31, 66},
            new short[]{7, 54},
            new short[]{19, 54},
            new short[]{19, 42},
            new short[]{31, 54},
            new short[]{19, 30},
            new short[]{43, 54},
            new short[]{43, 42},
            new short[]{43, 30},
            new short[]{43, 18},
            new short[]{54, 54},
            new short[]{54, 42},
            new short[]{66, 42},
            new short[]{66, 30},
            new short[]{66, 18},
            new short[]{78, 18},
            new short[]{78, 6},
            new short[]{31, 90},
            new short[]{19, 90},
            new short[]{7, 90},
            new short[]{126, 18},
            new short[]{138, 18},
            new short[]{150, 18},
            new short[]{126, 6},
            new short[]{138, 6},
            new short[]{-1, -1},
            new short[]{-1, -1},
            new short[]{-1, -1},
            new short[]{-1, -1}
        };

        // 初始化坐标和选择
        this.effects = app.effects;
        // The level's map node must index nodePositions, or the lookup throws.
        this.cursorX = this.nodePositions[this.level.mapNode][0];
        this.cursorY = this.nodePositions[this.level.mapNode][1];
        this.currentNode = this.level.mapNode;
        // Restores the selection saved on the level; confirming with a selection in handleKey
        // resets that saved value to -1.
        GameScreen.selected = this.level.pendingSelection;
    }

    final void paint(Graphics g)
    {
        drawBackground(g, GameScreen.screen, 0);

        // 框体角点（结果未使用）
        this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 2);
        this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 3);
        // Frame point 2 is used as the top-left frame corner and point 3 as the bottom-right.
        short[] topLeft = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 2);
        short frameX = topLeft[0];
        short frameY = topLeft[1];
        short[] bottomRight = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 3);
        // The clip is inset from the frame corners. With corners (10,20) and (150,180) this clips
        // to x 14, y 24, width 133, height 152.
        g.setClip(frameX + 4, frameY + 4, bottomRight[0] - frameX - 7, bottomRight[1] - frameY - 8);
        // Box handed to the map's render calls, slightly wider than the Graphics clip. With the
        // same corners it is {13,20,148,176}.
        short[] clip = new short[]{
            (short)(frameX + 3),
            frameY,
            (short)(bottomRight[0] - 2),
            (short)(bottomRight[1] - 4)
        };

        // 绘制底图
        this.effects.render(g, this.effects.spriteSheet, Display.width / 2, Display.height / 2, 20, 0, clip);

        int i;
        // Each node is a 4x4 outline centred on its position shifted by (42,75). Links, markers
        // and the cursor use the same shift.
        for (i = 0; i < 60; i++)
        {
            g.setColor(0);
            g.drawRect(this.nodePositions[i][0] - 2 + 42, this.nodePositions[i][1] - 2 + 75, 4, 4);
        }

        for (i = 0; i < this.links.length; i++)
        {
            g.setColor(0);
            // For link 0 (nodes 36 and 37, flag 1), x runs from 7+42+2=51 to 19+42-2=59 at y
            // 54+75=129. The start point is pushed forward and the end pulled back along the
            // flagged axis.
            g.drawLine(
                this.nodePositions[this.links[i][0]][0] + 42 + (this.links[i][2] == 1 ? this.linkOffset : 0),
                this.nodePositions[this.links[i][0]][1] + 75 + (this.links[i][2] == 0 ? this.linkOffset : 0),
                this.nodePositions[this.links[i][1]][0] + 42 - (this.links[i][2] == 1 ? this.linkOffset : 0),
                this.nodePositions[this.links[i][1]][1] + 75 - (this.links[i][2] == 0 ? this.linkOffset : 0)
            );
        }

        // Frame 15 variant 0 marks the level's own map node wherever the cursor is.
        this.effects.render(g, this.effects.spriteSheet, this.nodePositions[this.level.mapNode][0] + 42, this.nodePositions[this.level.mapNode][1] + 75, 15, 0, clip);

        // Alternates 0 and 1 every 4 ticks, so the cursor frame flips between 11 and 12. Tick 8
        // gives 0 and tick 12 gives 1.
        i = this.level.tick[0] / 4 % 2;
        if (GameScreen.mode == 1)
        {
            this.effects.render(g, this.effects.iconSheet, this.cursorX + 42, this.cursorY + 75, i + 11, -1, clip);
        }

        g.setColor(0);
        // The label is centred horizontally using the font width, with its top at the frame's
        // bottom edge.
        String str = Display.getText(this.effects.stringTable[7], this.currentNode);
        bottomRight = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 3);
        g.drawString(str, Display.width / 2 - this.effects.font.stringWidth(str) / 2, bottomRight[1], Graphics.TOP | Graphics.LEFT);

        int k;
        // unitStates must have no more than 60 entries, because each index also reads unitNodes.
        // Only units in state 1 or 2 get a marker, and a node of -1 hides it.
        for (k = 0; k < this.level.unitStates.length; k++)
        {
            if ((this.level.unitStates[k][0] == 1) || (this.level.unitStates[k][0] == 2))
            {
                if (this.unitNodes[k] != -1)
                {
                    int x = this.nodePositions[this.unitNodes[k]][0] + 42;
                    int y = this.nodePositions[this.unitNodes[k]][1] + 75;
                    // Same frame as the current-node marker but variant 1, so units and the
                    // level's node look different.
                    this.effects.render(g, this.effects.spriteSheet, x, y, 15, 1, clip);
                }
            }
        }

        if (GameScreen.mode == 1)
        {
            // Cycles 1, 2, 3 every two ticks; tick 5 gives 5/2=2, 2%3=2, +1 = 3.
            int j = this.level.tick[0] / 2 % 3 + 1;
            // Arrows at the bottom, top, right and left edges use variants 3, 2, 1 and 0. Each
            // moves outward as j grows, and they pass a null clip so the map box does not cut
            // them.
            this.effects.render(g, this.effects.iconSheet, Display.width / 2 - 4, bottomRight[1] - 7 + j, 4, 3, null);
            this.effects.render(g, this.effects.iconSheet, Display.width / 2 - 4, frameY - j, 4, 2, null);
            this.effects.render(g, this.effects.iconSheet, bottomRight[0] - 7 + j, (bottomRight[1] + frameY) / 2, 4, 1, null);
            this.effects.render(g, this.effects.iconSheet, frameX + 7 - j, (bottomRight[1] + frameY) / 2, 4, 0, null);
        }

        // Both branches read frame point 1 and mirror its x from the right edge of the display;
        // only the icon differs, 1 with a selection and 3 without.
        if (GameScreen.selected != -1)
        {
            bottomRight = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 1);
            drawIcon(g, Display.width - bottomRight[0], bottomRight[1], 1);
        }
        else
        {
            bottomRight = this.effects.getFramePoint(null, this.effects.layoutData, Display.width / 2, Display.height / 2, GameScreen.screen, 1);
            drawIcon(g, Display.width - bottomRight[0], bottomRight[1], 3);
        }
        // Clears the flags that handleKey sets, so a repaint is requested again only after the
        // next key.
        this.level.dirtyFlags = 0;
    }

    /**
     * Direction must be 0 to 3. The new node comes straight from moveTable, and the cursor
     * position is copied from that node's coordinates.
     */
    private void moveCursor(int direction)
    {
        this.currentNode = this.moveTable[this.currentNode][direction];
        this.cursorX = this.nodePositions[this.currentNode][0];
        this.cursorY = this.nodePositions[this.currentNode][1];
    }

    final void handleKey(int keyCode)
    {
        switch (keyCode)
        {
        default:
            break;
        // In mode 1 this drops back to mode 0 only when nothing is selected. In mode 0 with
        // nothing selected it clears refreshFlag and closes, returning before the screen and
        // dirty-flag updates.
        case -7:
            if (GameScreen.mode == 1)
            {
                if (GameScreen.selected == -1)
                {
                    GameScreen.mode = 0;
                }
            }
            else if (GameScreen.selected == -1)
            {
                this.level.refreshFlag = false;
                close();
                return;
            }
            this.effects.flush();
            break;
        // Keys are paired: -2 with 56, -1 with 50, -4 with 54 and -3 with 52.
        case 54:
        case 56:
        case -1:
        case -4:
        case -2:
        case 50:
        case -3:
        case 52:
            if (GameScreen.mode == 0)
            {
                // In mode 0, only the -4/54 and -3/52 pairs change screens; -1/50 does nothing but
                // flush. changeScreen gets the current screen value, which is overwritten with 4
                // after the switch.
                if ((keyCode == -4) || (keyCode == -3) || (keyCode == 52) || (keyCode == 54)) {
                    changeScreen(keyCode, GameScreen.screen);
                }
                if ((keyCode == -2) || (keyCode == 56)) {
                    GameScreen.mode = 1;
                }
                this.effects.flush();
            }
            else
            {
                // Maps -2/56 to direction 0, -1/50 to 2, -4/54 to 1 and -3/52 to 3.
                if ((keyCode == -2) || (keyCode == 56)) {
                    moveCursor(0);
                }
                if ((keyCode == -1) || (keyCode == 50)) {
                    moveCursor(2);
                }
                if ((keyCode == -4) || (keyCode == 54)) {
                    moveCursor(1);
                }
                if ((keyCode == -3) || (keyCode == 52)) {
                    moveCursor(3);
                }
                this.effects.flush();
            }
            break;
        // In mode 1, a selection closes the screen and discards the level's pending selection.
        // Without one, the level enters state 11 and its pending list is emptied and shrunk.
        case 53:
        case -5:
        case -6:
            if (GameScreen.mode == 0)
            {
                GameScreen.mode = 1;
            }
            else
            {
                if (GameScreen.selected != -1)
                {
                    this.level.pendingSelection = -1;
                    GameScreen.mode = 0;
                    close();
                    return;
                }
                this.level.enterState(0, 11, true);
                this.level.pendingList.removeAllElements();
                this.level.pendingList.trimToSize();
                this.level.refreshFlag = true;
            }
            this.effects.flush();
        }
        // Runs for every key that does not close, including unmatched keys, which still force
        // screen 4 and request a repaint.
        GameScreen.screen = 4;
        this.level.dirtyFlags |= 1;
    }
}
