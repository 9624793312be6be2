/*
 * Keeps a Korean-chess position on a 10-row by 9-column board and drives play on it. A human move
 * goes through mready, which picks a piece, and then mstone, which moves it. The computer side
 * goes through aimove, which orders its moves by capture and positional rules, scores each with
 * javanat.Javafun and hands the best one to fmove. decav produces piece destinations and is shared
 * by selection, the check test chkjang, the repetition filter repeatn and the AI. Every move or
 * pass is appended to hist, and NewGame writes a pass as entry 0, so back never removes it and the
 * parity of histn tells whose turn it is. Redraws and UI updates are requested through GameView
 * flags and runnables posted to the view.
 */
package com.dalmelia.cjanggi;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Game {
    GameView gameV;

    enum STATE { READY, CHOR, CHOM, HANR, HANM, FINISH };    //CHO:초, HAN:한
    //CHOR/HANR: side to pick a piece, CHOM/HANM: piece picked, choosing its destination
    STATE gamesf;
    /**
     * amoven counts the valid entries of moven; histn counts hist entries and is 1 right after
     * NewGame's opening pass, so an odd histn means HAN is to move.
     */
    int amoven, histn, cplayer;  //cplayer: side of the last computer move
    int depth;
    /**
     * Indexed [row][col]; side 0 starts on rows 0-3 and side 1 on rows 6-9, so emptiness must be
     * tested before /10, because 0/10 equals side 0.
     */
    int[][] pan;    //board: 0 empty, otherwise side*10 + piece kind (KING..ZOL)
    /**
     * Coordinates are (col, row); a pass holds -1 in every field and is skipped by back and expan.
     */
    int[][] hist;   //move history: from x, from y, to x, to y, captured piece
    /**
     * Destination (col, row) of the latest move; lmove[0] is -1 at the start or after a pass.
     */
    int[] lmove;

    /**
     * Value per piece kind, indexed by pan%10; index 0 is 0, so an empty capture changes nothing,
     * and the king's 999 times 10 gives the 9990 that aimove uses for a king capture.
     */
    int[] point;
    /**
     * Destination (col, row) that fmove chooses for the computer move.
     */
    int[] shown;
    /**
     * moven holds row*9 + col destinations of the selected piece, with amoven of them valid; moves
     * holds the selected square as (col, row).
     */
    int[] moven, moves;
    /**
     * Per-side totals: mstone lowers them and back raises them by point values, and aimove and
     * repeatn compare them with thresholds.
     */
    float[] pnt;
    float showt;
    Random rand;

    javanat javan;
    Singleton sing;

    boolean exchf, showf, soundf;
    /**
     * Set to 2 whenever the turn changes, the game finishes or moves are undone.
     */
    int rfrsf;   //refresh flag
    /**
     * Per-depth values handed to Javafun; aimove fills them from index depth down to 0.
     */
    int[] gradf;

    Game(GameView ga) {
        moven = new int[30];
        moves = new int[2];
        hist = new int[300][5];
        lmove = new int[2];
        gamesf = STATE.READY;
        pan = new int[10][9];
        point = new int[]{0, 999, 13, 7, 5, 3, 3, 2};
        shown = new int[2];
        pnt = new float[2];
        showt = -1 ;
        rand = new Random();
        exchf = true;
        showf = false;
        soundf = false;
        rfrsf = 0;
        gradf = new int[29];
        // Horse steps given as {leg dx, leg dy, dest dx, dest dy}: the orthogonal leg must be
        // empty, e.g. {0,-1,-1,-2} needs (x, y-1) clear to reach (x-1, y-2).
        maap = new int[][]{{0, -1, -1, -2}, {0, -1, 1, -2}, {1, 0, 2, -1}, {1, 0, 2, 1},
                {0, 1, 1, 2}, {0, 1, -1, 2}, {-1, 0, -2, -1}, {-1, 0, -2, 1}};
        gameV = ga;
        rand.setSeed(System.currentTimeMillis()/1000); // seed with the current time in seconds
        for(int i = 0; i < 10; ++i)  	  	//clear the board
        	for(int j = 0; j < 9; ++j)
        		pan[i][j] = 0;
        pan[0][8] = pan[0][0] = CHA;  	//initial piece layout
        pan[2][7] = pan[2][1] = PO;
        pan[0][7] = pan[0][1] = MA;
        pan[0][6] = pan[0][2] = SANG;
        pan[0][4] = KING;
        pan[0][5] = pan[0][3] = SA;
        for(int i = 0; i < 9; i += 2)
        	pan[3][i] = ZOL;
        javan = new javanat();
        // Side 1 mirrors side 0, with 10 added to each kind.
        pan[9][8] = pan[9][0] = 10 + CHA;
        pan[7][7] = pan[7][1] = 10 + PO;
        pan[9][7] = pan[9][1] = 10 + MA;
        pan[9][6] = pan[9][2] = 10 + SANG;
        pan[9][4] = 10 + KING;
        pan[9][5] = pan[9][3] = 10 + SA;
        for(int i = 0; i < 9; i += 2)
        	pan[6][i] = 10 + ZOL;

        sing = Singleton.CreateInstance();
    }

    /**
     * Takes a column x and a row y (decav takes the row first); only when the piece has a
     * destination does the state advance and moves record the square, HANR becoming HANM and any
     * other state CHOM.
     */
    void mready(int x, int y) {
        amoven = decav(y, x, moven);
        if(amoven > 0) {
            gamesf = gamesf == STATE.HANR ? STATE.HANM : STATE.CHOM;
            moves[0] = x;
            moves[1] = y;
        }
        gameV.drawf = true;
    }

    // collects the destinations (row*9 + col) of the piece at (y, x) into moven and returns their count
    int decav(int y, int x, int[] moven) {
        // A rook or cannon on an open line can list up to 17 squares, so callers pass arrays of
        // 30.
        int c1, amove = 0;
        int ki = pan[y][x];
        // alk is the mover's side; a destination is allowed when it is empty or when its /10
        // differs from alk.
        int alk = ki/10;

        // judge situation of cursor piece to move
        switch(ki%10) {
            case ZOL:
                // ad1 is the forward row step: +1 (downward) for side 0 while exchf is false, and
                // the reverse for side 1, so setting exchf flips both directions.
                int ad1 = alk == 0 && !exchf || alk == 1 && exchf ? 1 : -1;
                for(int n = -1; n < 2; ++n) {
                    int c = x + n, r = y+(n == 0?ad1:0);
                    // The forward step is always tried; sideways steps are allowed only once the
                    // soldier is in the half it advances into, rows 5-9 going down or rows 0-4
                    // going up.
                    if((n == 0 || ad1 > 0 && y > 4 || ad1 < 0 && y < 5) && c >= 0 && c < 9 && r >= 0 && r < 10 && (pan[r][c] == 0 || pan[r][c]/10 != alk)) {
                        moven[amove++] = r*9 + c;
                    }
                }
                break;
            case SA:
                // n = 0..3 gives the diagonal steps (-1,-1), (1,-1), (-1,1), (1,1).
                for(int n = 0; n < 4; ++n) {    //pick go direction
                    int x1, y1;
                    x1 = n%2 < 1 ? -1 : 1;  // -1 or 1
                    y1 = n < 2 ? -1 : 1;    // -1 or 1

                    // The destination must be in a palace (rows 0-2 or 7-9, columns 3-5); one step
                    // cannot reach the other palace, so the row test is enough.
                    if((y + y1 >= 0 && y + y1 < 10) && (y+y1 < 3 || y+y1 > 6) && x+x1 > 2 && x+x1 < 6) {
                        c1 = pan[y+y1][x+x1];
                        if(c1 == 0 || c1/10 != alk) moven[amove++] = (y+y1)*9 + x+x1;
                    }
                }
                break;
            case KING:
                for(int n = 0; n < 4; ++n) {
                    // n = 0..3 gives one orthogonal step up, left, right or down.
                    int y1 = n < 1 ? -1 : (n > 2 ? 1 : 0), x1 = n == 1 ? -1 : (n == 2 ? 1 : 0);

                    if((y + y1 >= 0 && y + y1 < 10) && (y + y1 < 3 || y + y1 > 6) && x + x1 > 2 && x + x1 < 6) {
                        c1 = pan[y + y1][x + x1];
                        if(c1 == 0 || c1/10 != alk) moven[amove++] = (y + y1)*9 + x + x1;
                    }
                }
                // the other king straight ahead on an open column
                int yp = y;
                int yd = y > 5 ? -1 : 1;

                while(yp >= 0 && yp < 10) {
                    yp += yd;
                    if(yp < 0 || yp >= 10) break;

                    if(pan[yp][x] != 0) break;
                }
                // The scan stops at the first occupied square and adds it only when it is a king,
                // so kings at (4,1) and (4,8) with column 4 empty between them can take each
                // other; break leaves the switch.
                if(yp < 0 || yp >= 10 || pan[yp][x]%10 != KING) break;

                moven[amove++] = yp*9 + x;
                break;
            case MA:
                //seek all operable place
                for(int n = 0; n < 8; ++n) {
                    int x1, y1;
                    // Only the destination is bounds-checked; the leg lies between the piece and
                    // the destination, so it is on the board whenever the destination is.
                    x1 = x + maap[n][2];
                    y1 = y + maap[n][3];

                    if(y1 >= 0 && y1 < 10 && x1 >= 0 && x1 < 9) {
                        c1 = pan[y1][x1];
                        if((c1 == 0 || c1/10 != alk) && pan[y + maap[n][1]][x + maap[n][0]] == 0)
                            moven[amove++] = y1*9 + x1;
                    }
                }
                break;
            case SANG:
                for(int y1 = -2; y1 < 3; y1 += 4)
                    for(int x1 = -2; x1 < 3; x1 += 4)
                        if(y1+y >= 0 && y1+y < 10 && (y1+y)/5 == y/5 && x1+x >= 0 && x1+x < 9 && pan[y1/2+y][x1/2+x] == 0) {
                            c1 = pan[y1+y][x1+x];
                            if(c1 == 0 || c1/10 != alk) moven[amove++] = (y1+y)*9 + x1+x;
                        }
                break;
            case CHA:
                // Each of the four rays adds empty squares up to the first piece, then that piece
                // as well if it belongs to the opponent.
                c1 = x + 1; //at first, find right point

                while(c1 < 9 && pan[y][c1] == 0)
                    moven[amove++] = y*9 + c1++;
                if(c1 < 9) {
                    if(c1 < 9 && pan[y][c1] > 0) {
                        if(pan[y][c1]/10 != alk)
                            moven[amove++] = y*9 + c1;
                    }
                }
                c1 = x - 1; //then left
                while(c1 >= 0 && pan[y][c1] == 0)
                    moven[amove++] = y*9 + c1--;
                if(c1 >= 0) {
                    if(pan[y][c1] > 0) {
                        if (pan[y][c1]/10 != alk)
                            moven[amove++] = y*9 + c1;
                    }
                }
                int y1 = y + 1; //then downward
                while(y1 < 10 && pan[y1][x] == 0) {
                    moven[amove++] = y1*9 + x;
                    ++y1;
                }
                if(y1 < 10) {
                    if(pan[y1][x] > 0) {
                        if(pan[y1][x]/10 != alk) {
                            moven[amove++] = y1*9 + x;
                        }
                    }
                }
                y1 = y - 1; //then upward
                while(y1 >= 0 && pan[y1][x] == 0) {
                    moven[amove++] = y1*9 + x;
                    --y1;
                }
                // This loop is only entered at an occupied square, so it handles that square and
                // ends by setting y1 to -1.
                while(y1 >= 0) {
                    if(pan[y1][x] > 0) {
                        if(pan[y1][x]/10 != alk) {
                            moven[amove++] = y1*9 + x;
                        }
                        y1 = -1;
                    } else
                        --y1;
                }
                break;
            case PO:
                int c, r, s;
                // Cannon rays: empty squares up to the first piece are destinations, that piece is
                // skipped as the screen, and the next piece beyond is a capture if it is the
                // opponent's; e.g. a cannon at column 0 with a screen at column 3 and an enemy at
                // column 6 gives columns 1, 2 and 6.
                c1 = x + 1;

                while(c1 < 9 && pan[y][c1] == 0)
                    moven[amove++] = y*9 + c1++;
                // Steps past the screen; if the ray already left the board, c1 becomes 10 and
                // nothing more is added.
                c1 += 1;
                while(c1 < 9 && pan[y][c1] == 0)
                    ++c1;
                if(c1 < 9 && pan[y][c1] > 0 && pan[y][c1]/10 != alk)
                {
                    moven[amove++] = y*9 + c1++;
                }
                for(c = x-1; c >= 0 && pan[y][c] == 0; --c)
                    moven[amove++] = y*9 + c;
                --c;
                while(c >= 0 && pan[y][c] == 0)
                    --c;
                if(c >= 0) {
                    if(pan[y][c] > 0) {
                        if(pan[y][c]/10 != alk)
                            moven[amove++] = y*9 + c;
                    }
                }
                s = y + 1;
                while(s < 10 && pan[s][x] == 0) {
                    moven[amove++] = s*9 + x;
                    ++s;
                }
                s += 1;
                while(s < 10 && pan[s][x] == 0)
                    ++s;
                if(s < 10 && pan[s][x] > 0 && pan[s][x]/10 != alk) {
                    moven[amove++] = s*9 + x;
                }
                r = y - 1;
                while(r >= 0 && pan[r][x] == 0) {
                    moven[amove++] = r*9 + x;
                    --r;
                }
                r -= 1;
                while(r >= 0 && pan[r][x] == 0)
                    --r;
                if(r >= 0 && pan[r][x] > 0 && pan[r][x]/10 != alk) {
                    moven[amove++] = r*9 + x;
                }
                break;
        }
        return amove;
    }

    /**
     * mp is (from row, from col, to row, to col), while hist holds (col, row). A move is flagged
     * when either pnt is at least 30, the mover's move at histn-2 was the reverse of mp, the
     * opponent's move at histn-1 undid its move at histn-3, and mp repeats the mover's move at
     * histn-4.
     */
    boolean repeatn(int kind, int[] mp) {
        boolean bf = false;
        if((pnt[0] >= 30 || pnt[1] >= 30) && histn > 6 &&
                //the last moves went back and forth
                hist[histn - 1][0] == hist[histn - 3][2]&& hist[histn - 1][1] == hist[histn - 3][3] &&
                hist[histn - 1][2] == hist[histn - 3][0]&& hist[histn - 1][3] == hist[histn - 3][1] &&

                //and this move would repeat them
                hist[histn - 4][0] == mp[1] && hist[histn - 4][1] == mp[0] &&
                hist[histn - 4][2] == mp[3] && hist[histn - 4][3] == mp[2] &&
                hist[histn - 2][0] == mp[3] && hist[histn - 2][1] == mp[2] &&
                hist[histn - 2][2] == mp[1] && hist[histn - 2][3] == mp[0]) {

            bf = true;
            int j = pan[mp[0]][mp[1]]/10;

            // j is the mover's side; the repetition is still allowed while the opponent attacks a
            // king.
            if(chkjang(1 - j)) bf = false;
        }
        return bf;
    }

    /**
     * True when some piece of side klk has a king square among its decav destinations; decav lists
     * no squares of the mover's own pieces, so that king is the opponent's. The nested breaks
     * leave r below 10 on a hit, and a full scan makes r 10 and the result false.
     */
    boolean chkjang(int klk) {
        boolean bf = true;
        int c = 0, r = 0;
        int[] cmove = new int[30];

        for(;r < 10; ++r) {
            for(c = 0; c < 9; ++c) {
                int k = pan[r][c];
                if(k > 0 && k/10 == klk) {
                    int amove = decav(r, c, cmove), n;

                    for(n = 0; n < amove; ++n)
                        if(pan[cmove[n]/9][cmove[n]%9]%10 == KING) break;
                    if(n < amove) break;
                }
            }
            if(c < 9) break;
        }
        if(r >= 10) bf = false;
        return bf;
    }

    // moves the selected piece to (x2, y2); x2 < 0 records a pass
    void mstone(int x2, int y2) {
        // k is the captured piece, 0 for an empty square or a pass; a real move starts from the
        // square in moves, so mready must have selected a piece first.
        int k = 0;
        if(x2 >= 0) {
            k = pan[y2][x2];
            pan[y2][x2] = pan[moves[1]][moves[0]];
            pan[moves[1]][moves[0]] = 0;

            hist[histn][0] = moves[0];
            hist[histn][1] = moves[1];
            hist[histn][2] = x2;
            hist[histn][3] = y2;
            hist[histn][4] = k;
            if(soundf) gameV.soundPool.play(sing.woodId, 1, 1, 0, 0, 1);
        } else {
            amoven = 0;
            // A pass fills the entry with -1 markers, which back and expan skip.
            for(int c = 0; c < 5; ++c) hist[histn][c] = -1;
        }
        // histn grows on every call, so a move and a pass both flip the parity that back relies
        // on.
        histn += 1;
        if(gameV.scnf == GameView.SCREEN.GAME) gameV.lhist = histn;

        lmove[0] = x2;
        lmove[1] = y2;
        gameV.drawf = true;
        // histn reaches 2 on the first move after NewGame's opening pass; UI calls are posted to
        // run on the view's thread.
        if(histn == 2) {
            Runnable action = new Runnable() {
                public void run() {
                    gameV.jAct.bute(true);
                }
            };
            gameV.post(action);
        }
        // Taking a king ends the game and keeps the turn; any other capture lowers pnt[1] when the
        // state is HANM or HANR, otherwise pnt[0], by the piece's value, then the turn passes.
        if(k%10 == KING) {
            gamesf = STATE.FINISH;
            rfrsf = 2;
        } else {
            if(k > 0) pnt[gamesf == STATE.HANM || gamesf == STATE.HANR ? 1 : 0] -= point[k%10];
            NextPlayer();
        }
        Runnable action = new Runnable() {
            public void run() {
                gameV.jAct.textu();
            }
        };
        gameV.post(action);
    }

    void NextPlayer() {
        // Either CHO state hands the turn to HANR; every other state, FINISH included, goes to
        // CHOR.
        gamesf = gamesf == STATE.CHOR || gamesf == STATE.CHOM ? STATE.HANR : STATE.CHOR;
        rfrsf = 2;
    }

    static final int KING = 1, CHA = 2, PO = 3, MA = 4, SANG = 5, SA = 6, ZOL = 7;
    int[][] maap;

    /**
     * Undoes up to n entries but never entry 0, so histn stays at least 1; each undone move
     * restores both squares and adds the captured piece's value back to its side's pnt, adding 0
     * for a king or an empty square.
     */
    void back(int n) {
        if(histn > 1) {
            for(int c = 0; c < n && histn > 1; ++c) {
                histn -= 1;
                int[] p = hist[histn];

                if(p[0] >= 0) {
                    pan[p[1]][p[0]] = pan[p[3]][p[2]];
                    pan[p[3]][p[2]] = p[4];
                    pnt[p[4]/10] += (p[4]%10 == KING ? 0 : point[p[4]%10]);
                }
            }
            // lmove follows the destination of the latest remaining entry; once only the opening
            // pass is left, lmove is cleared and the UI is told so.
            if(histn > 1) {
                lmove[0] = hist[histn - 1][2];
                lmove[1] = hist[histn - 1][3];
            } else {
                lmove[0] = -1;
                Runnable action = new Runnable() {
                    public void run() {
                        gameV.jAct.bute(false);
                    }
                };
                gameV.post(action);
            }
            // Odd histn means HAN is to move, matching the state NewGame leaves after its pass.
            gamesf = histn%2 == 1 ? STATE.HANR : STATE.CHOR;
            rfrsf = 2;
            gameV.drawf = true;
            Runnable action = new Runnable() {
                public void run() {
                    gameV.jAct.textu();
                }
            };
            gameV.post(action);
        }
    }

    //반전시키기
    void expan() {
        // Rotates the board 180 degrees: each square in rows 0-4 swaps with (9-r, 8-c), which
        // moves every square exactly once.
        for(int r = 0; r < 5; ++r) {
            for(int c = 0; c < 9; ++c)
            {
                int n = pan[r][c];
                pan[r][c] = pan[9-r][8-c];
                pan[9-r][8-c] = n;
            }
        }
        // Cursor, last move, selection, computer target and listed destinations are mirrored the
        // same way, so they still point at the same pieces.
        if(gamesf != STATE.READY) {
            gameV.cursorp[0] = 8 - gameV.cursorp[0];
            gameV.cursorp[1] = 9 - gameV.cursorp[1];

            if(lmove[0] >= 0) {
                lmove[0] = 8 - lmove[0];
                lmove[1] = 9 - lmove[1];
            }
            moves[0] = 8 - moves[0];
            moves[1] = 9 - moves[1];

            shown[0] = 8 - shown[0];
            shown[1] = 9 - shown[1];

            // moven holds row*9 + col, so e.g. 0 (row 0, col 0) becomes 8 + 9*9 = 89.
            for(int j = 0; j < amoven; ++j)
                moven[j] = 8 - moven[j]%9 + (9 - moven[j]/9)*9;
        }
        // Both ends of each recorded move are mirrored; passes keep their -1 markers.
        for(int j = 0; j < histn; ++j) if(hist[j][0] >= 0)
            for(int k = 0; k < 3; k += 2) {	// flip both the from and the to square
                hist[j][k] = 8 - hist[j][k];
                hist[j][k + 1] = 9 - hist[j][k + 1];
            }
    }

    /**
     * Reads the asset into one buffer sized by available(), decodes it as EUC-KR and returns line
     * n, counted from 0, of its newline-split text.
     */
    String readText(String f, int n) throws IOException {
        Log.d("f", f);
        InputStream is = gameV.jAct.getAssets().open(f);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer); is.close();
        String s = new String(buffer, "EUC_KR");
        String[] x = s.split("\n");
        return x[n];
    }

    // loads the selected position from the assets
    void NewGame() {
        amoven = histn = 0;    //amoven: amount of moving point
        lmove[0] = -1;
        gameV.jangn = 0;
        if(gameV.scnf == GameView.SCREEN.GAME) gameV.lhist = 0;     		// 새로운판열기
        // n is the number of positions per group; e.g. pbCount 300 and sun 4 give n = 3, n_load =
        // 4/3*2 + 5 = 7 and the file 7-2.dat, whose line snum holds the position.
        int n = sing.pbCount/100;
        String idset = null;
        int n_load = sing.sun/n*2 + 5;

        for(int r = 0; r < 10; ++r)  //clear the board
            for(int c = 0; c < 9; ++c)
                pan[r][c] = 0;
        try {
            idset = readText(n_load + "-" + (sing.sun%n + 1) + ".dat", sing.snum);
        } catch(IOException e) {
        }

        // The string is read until the 'a' that would open an eleventh row, so it must contain ten
        // 'a' markers; 'b'..'k' advance the column by 0..9, 'l'..'r' give side-0 kinds 1..7 and
        // 's'..'y' side-1 kinds, e.g. 's' becomes 11.
        for(int i = 0, r = 0, c = 0; ;) {
            char ch = idset.charAt(i);      // 'a' next row, 'b'..'k' skip squares, other letters a piece

            if(ch == 'a')
            { r += 1; c = 0; if(r > 9) break; } else if(ch >= 'b' && ch <= 'k') c += ch - 'b';
            else pan[r][c++] = (ch - 'l')/7*10 + (ch - 'l')%7 + 1;
            ++i;
        }
        // The state is set to CHOR before the opening pass, so the NextPlayer call in mstone
        // leaves HAN to move with histn at 1.
        gameV.complay[0] = false;
        gameV.complay[1] = true;
        gamesf = STATE.CHOR;
        mstone( -1, 0 );
    } // NewGame

    //true if (x1, y1) is farther from (4, cy) than (x2, y2)
    boolean distn( int cy, int x1, int y1, int x2, int y2 ) {
        // Squared distances are compared, so no square root is needed; e.g. with cy 0, a move from
        // (4, 5) to (4, 3) compares 25 > 9 and returns true, meaning the move approaches the
        // target.
        return Math.pow( 4 - x1, 2 ) + Math.pow( cy - y1, 2 ) >
                Math.pow( 4 - x2, 2 ) + Math.pow( cy - y2, 2 );
    }

    /**
     * Lists every decav move of side, queues them in am with captures and rule-favoured moves
     * first, then scores each queued move and passes the first best one to fmove, or passes the
     * turn when none is queued.
     */
    void aimove(int side) {

        int[] cmove = new int[30];
        int c2;
        int[][] candMove = new int[200][2]
                , am = new int[200][2];
        int amn = 0, fmn = 0;
        for(int i = 0; i < 10; ++i) {
            for (int j = 0; j < 9; ++j) {
                if (pan[i][j] > 0 && pan[i][j] / 10 == side) {
                    int nMove = decav(i, j, cmove);
                    for (int k = 0; k < nMove; ++k) {
                        // Both ends are packed as col*10 + row, so %10 gives the row and /10 the
                        // column; e.g. row 3, col 2 becomes 23.
                        candMove[amn][0] = j * 10 + i;
                        candMove[amn++][1] = cmove[k] / 9 + cmove[k] % 9 * 10;
                    }
                }
            }
        }
        int[][] candOrder = new int[200][2];
        // Builds a random order by rejection sampling, keeping a drawn index only if it is unused;
        // candOrder[i][1] later marks a move as queued or excluded.
        for(int i = 0; i < amn;) {
            int k = rand.nextInt(amn);
            int j;
            for (j = 0; j < i; ++j) {
                if(k == candOrder[j][0]) break;
            }
            if(j >= i) candOrder[i++][0] = k;
            else continue;
            candOrder[i-1][1] = 0;
        }
        for(int i = 0; i < amn; ++i) {
            int[] mpA = new int[4];
            mpA[0] = candMove[candOrder[i][0]][0]%10;
            mpA[1] = candMove[candOrder[i][0]][0]/10;
            mpA[2] = candMove[candOrder[i][0]][1]%10;
            mpA[3] = candMove[candOrder[i][0]][1]/10;
            // Flagged repetitions get mark 1 without being queued, so no later pass picks them up.
            if(repeatn(0, mpA)) candOrder[i][1] = 1;
        }
        int nAm = 0;
        for(int i = 0; i < amn; ++i) {
            if(candOrder[i][1] == 0) {
                int[] mpA = new int[4];
                mpA[0] = candMove[candOrder[i][0]][0]%10;
                mpA[1] = candMove[candOrder[i][0]][0]/10;
                mpA[2] = candMove[candOrder[i][0]][1]%10;
                mpA[3] = candMove[candOrder[i][0]][1]/10;
                // Any occupied destination is a capture and is queued first.
                if(pan[mpA[2]][mpA[3]] > 0) {
                    candOrder[i][1] = 1;
                    am[nAm][0] = candMove[candOrder[i][0]][0];
                    am[nAm++][1] = candMove[candOrder[i][0]][1];
                }
            }
        }
        // cye is the edge row that this side's soldiers advance toward, and cym its own back row;
        // cya aims at cye while pnt[side] exceeds three quarters of the opponent's, otherwise at
        // cym.
        int cya, cye = side == 1 && ! exchf || side == 0 && exchf ? 0 : 9;
        int cym = 9 - cye;
        cya = pnt[side] > pnt[1 - side]*3/4 ? cye : cym;

        // Half the time, up to amn*3 random draws look for an unqueued king move that ends nearer
        // row cym; the first one found is queued.
        if(rand.nextInt(2) == 0)
            for(int n = 0; n < amn*3; ++n) {
                c2 = rand.nextInt(amn);
                int[] mpB = candMove[candOrder[c2][0]];
                if (candOrder[c2][1] == 0 && pan[mpB[0] % 10][mpB[0] / 10] % 10 == KING
                        && Math.abs(mpB[0] % 10 - cym) > Math.abs(mpB[1] % 10 - cym)) {
                    am[nAm][0] = mpB[0];
                    am[nAm++][1] = mpB[1];
                    candOrder[c2][1] = 1;
                    break;
                }
            }

        // pal is the first row of this side's palace: 0 when cym is 0, 7 when cym is 9.
        int pal = cym/7*7, bf;	// decide phao little corner or center
        for(int i = 0; i < amn; ++i) {
            int[] mpB = candMove[candOrder[i][0]];
            bf = 0;

            // A cannon outside rows pal..pal+2 and columns 3-5 is wanted when it moves into them,
            // unless it lands on the palace center, faces another cannon across the center in
            // column 4, or, landing off column 4, finds a cannon already in column 3 or 5 of the
            // palace.
            if(candOrder[i][1] == 0 && pan[mpB[0]%10][mpB[0]/10]%10 == PO
                    && (mpB[0]/10 <= 2 || mpB[0]/10 >= 6 || mpB[0]%10 < pal || mpB[0]%10 >= pal + 3)) {
                // Moves that do not end in the palace are wanted instead when distn shows them
                // approaching its center (col 4, row pal+1) and they end in columns 3-5 or in the
                // palace rows.
                if(mpB[1]/10 > 2 && mpB[1]/10 < 6 && mpB[1]%10 >= pal && mpB[1]%10 < pal + 3) {
                    bf = 1;
                    if(mpB[1]/10 == 4) {
                        // pal*2 + 2 - row mirrors the row across the palace center: row 0 pairs
                        // with 2 when pal is 0, and row 7 with 9 when pal is 7.
                        if (mpB[1] % 10 == pal + 1 || pan[pal * 2 + 2 - mpB[1] % 10][4] % 10 == PO) {
                            bf = 0;
                        }
                    } else {
                        for(c2 = 0; c2 < 6; ++c2) {
                            if(pan[c2/2+pal][c2%2*2+3]%10 == PO) bf = 0;
                        }
                    }
                    // When pnt[side] is 60 or more, a move that ends off column 4 is also dropped
                    // if no cannon is in the palace.
                    if(pnt[side] >= 60)
                    { for(c2 = 0; c2 < 9 && pan[c2/3+pal][c2%3+3]%10 != PO; ++c2); 
                        if(c2 > 8 && mpB[1]/10 != 4) bf = 0; 
                    } 
                } else if(distn(pal + 1, mpB[0]/10, mpB[0]%10, mpB[1]/10, mpB[1]%10) 
                        && (mpB[1]/10 > 2 && mpB[1]/10 < 6 || mpB[1]%10 >= pal && mpB[1]%10 < pal + 3))
                    bf = 1;
                if(bf == 1) {
                    am[nAm][0] = mpB[0];
                    am[nAm++][1] = mpB[1];
                    candOrder[i][1] = 1;
                }
            }
        }

        int[] mp = new int[9];
        // amn*3 + 1 random draws, none with no candidate; moves the heuristics accept are queued,
        // the rest wait for the passes below.
        for(int n = amn*3; amn > 0 && n >= 0; --n) {
            c2 = rand.nextInt(amn);
            if(candOrder[c2][1] != 0) continue;

            bf = 0;
            mp[0] = candMove[candOrder[c2][0]][0]%10;
            mp[1] = candMove[candOrder[c2][0]][0]/10;
            mp[2] = candMove[candOrder[c2][0]][1]%10;
            mp[3] = candMove[candOrder[c2][0]][1]/10;
            // k is the moving piece's kind; bf stays 0 for any kind without a rule.
            int k = pan[mp[0]][mp[1]]%10;

            switch(k) {
                case ZOL:
                    // c1 is two rows in from the far edge: 2 when cye is 0, 7 when cye is 9.
                    int c1 = cye/7*5 + 2;

                    // A soldier is wanted when its row gets nearer c1 and it ends in columns 2-6,
                    // or when distn shows it nearing (col 4, row c1).
                    if(Math.abs(mp[0] - c1) > Math.abs(mp[2] - c1) && mp[3] > 1 && mp[3] < 7 ||
                            distn(c1, mp[1], mp[0], mp[3], mp[2]))
                        bf = 1;
                    break;
                case CHA:
                    // Chariots head for (col 4, row cya) but only within rows 0-5 when cya is 0,
                    // or rows 4-9 when cya is 9.
                    if((cya == 0 && mp[2] < 6 || cya == 9 && mp[2] > 3) && distn(cya, mp[1], mp[0], mp[3], mp[2])) bf = 1;
                    break;
                case MA:
                    // Horses must near (4, cya) and must not end on a board edge.
                    if(distn(cya, mp[1], mp[0], mp[3], mp[2]) && mp[2] != 0 && mp[2] != 9 && mp[3] != 0 && mp[3] != 8) bf = 1;
                    break;
                case SANG:
                    // Elephants prefer a squared distance to (4, cya) close to 13; e.g. with cya
                    // 0, moving from row 0 col 2 (distance 4, off by 9) to row 2 col 0 (distance
                    // 20, off by 7) is wanted.
                    if(Math.abs(13 - Math.pow(4 - mp[1], 2) - Math.pow(cya - mp[0], 2)) >
                            Math.abs(13 - Math.pow(4 - mp[3], 2) - Math.pow(cya - mp[2], 2))) bf = 1;
                    break;
                case SA:
                    // cym/5*5 + 2 is the palace row nearer the board center (2 or 7). When the
                    // king is not on it, a guard in column 3 or 5 looks for the king in column
                    // 8-col of the palace; if it is not there either, the guard is wanted only
                    // when it moves to the palace center, and in every other case bf stays 0.
                    for(c1 = 3; c1 < 6; ++c1) if(pan[cym/5*5 + 2][c1]%10 == KING) break;
                    if(c1 == 6) {
                        if(mp[1] == 3 || mp[1] == 5) {
                            for(c1 = pal; c1 < pal + 3; ++c1) if(pan[c1][8 - mp[1]]%10 == KING) break;
                        } else
                            c1 = pal + 3;
                        if(c1 == pal + 3) {
                            if(mp[2] == pal + 1 && mp[3] == 4) { bf = 1; break; }
                            bf = 0;
                        }
                    }
                    break;
                case PO:
                    // Same cannon rule as the earlier pass, except that the starting square is not
                    // tested.
                    pal = cym/7*7;
                    bf = mp[3] > 2 && mp[3] < 6 && mp[2] >= pal && mp[2] < pal + 3 ? 1 : 0;
                    if(bf == 1) {
                        if(mp[3] == 4) {
                            if (mp[2] == pal + 1 || pan[pal * 2 + 2 - mp[2]][4] % 10 == PO) {
                                bf = 0;
                                break;
                            }
                        } else {
                            for(c1 = 0; c1 < 6; ++c1) if(pan[c1/2+pal][c1%2*2+3]%10 == PO) bf = 0;
                        }
                        if(pnt[side] >= 60) { 
                            for(c1=0; c1 < 9 && pan[c1/3+pal][c1%3+3]%10 != PO; ++c1);
                            if(c1 > 8 && mp[3] != 4) { 
                                bf = 0; 
                                break; 
                            }
                        }
                    } else
                        if(distn(pal + 1, mp[1], mp[0], mp[3], mp[2])) bf = 1;
                    break;
                case KING:
                    // The king is wanted when it nears (4, cym), the middle of its own back row.
                    if(distn(cym, mp[1], mp[0], mp[3], mp[2])) bf = 1;
                    break;
            }
            if(bf == 1) {
                am[nAm][0] = candMove[candOrder[c2][0]][0];
                am[nAm++][1] = candMove[candOrder[c2][0]][1];
                candOrder[c2][1] = 1;
            }
        }
        cplayer = side;
        // Remaining moves are queued, except king moves onto palace row cym/5*5 + 2, which the
        // next loop queues last.
        for(int i = 0; i < amn; ++i) {
            if(candOrder[i][1] == 0) {
                int[] mpB = candMove[candOrder[i][0]];

                if(pan[mpB[0]%10][mpB[0]/10]%10 != KING || mpB[1]%10 != cym/5*5 + 2) {
                    am[nAm][0] = candMove[candOrder[i][0]][0];
                    am[nAm++][1] = candMove[candOrder[i][0]][1];
                    candOrder[i][1] = 1;
                }
            }
        }
        for(int i = 0; i < amn; ++i) {
            if(candOrder[i][1] == 0) {
                am[nAm][0] = candMove[candOrder[i][0]][0];
                am[nAm++][1] = candMove[candOrder[i][0]][1];
            }
        }
        int k, jangCount = 0, pntCur = 0;
        int[] pand = new int[90];
        boolean[] jf = new boolean[200];
        boolean deep;
        // deep means every queued move is searched; otherwise only moves marked in jf get a real
        // score.
        if(side > 0 && ! chkjang(0)) {   //no check from side 0: fixed shallow depth
            this.depth = 3;
            deep = true;
        } else {
            // depth grows by two plies per group k, drops by one for side 1, drops further with
            // histn when both sides are computer, and is capped so histn + depth stays within 8
            // (12 from group 4 on) plus k*2 + 5; e.g. k 1, side 0, histn 12 gives 6, capped to 15
            // - 12 = 3.
            k = sing.sun/(sing.pbCount/100);
            deep = false;
            this.depth = k*2 + 4 - side - (gameV.complay[0] && gameV.complay[1] ? histn - 1 - side : 0);
            if(histn + this.depth > (k < 4 ? 8 : 12) + (k*2 + 5)) this.depth = (k < 4 ? 8 : 12) + (k*2 + 5) - histn;
        }

        // A king capture is taken at once (for side 0 only with a piece other than the king);
        // otherwise each move is tried on pan, and jf marks it when side 0 then gives check (side
        // 0) or no longer gives check (side 1).
        for(k = 0; k < nAm; ++k) {
            mp[0] = am[k][0]%10;
            mp[1] = am[k][0]/10;
            mp[2] = am[k][1]%10;
            mp[3] = am[k][1]/10;
            c2 = pan[mp[2]][mp[3]];
            if(c2%10 == KING) {
                if(side > 0 || pan[mp[0]][mp[1]]%10 != KING) {
                    pntCur = k;
                    jangCount = 1;
                    break;
                }
            } else {
                pan[mp[2]][mp[3]] = pan[mp[0]][mp[1]];
                pan[mp[0]][mp[1]] = 0;
                jf[k] = chkjang(0);
                jf[k] = side < 1 && jf[k] || side > 0 && ! jf[k];
                if(jf[k]) {
                    ++jangCount;
                    pntCur = k;
                }
                pan[mp[0]][mp[1]] = pan[mp[2]][mp[3]];
                pan[mp[2]][mp[3]] = c2; // jf: jangflag
            }
        }
        // A single such move, or a king capture, is played without a search.
        if(jangCount == 1) {
            fmove( am[pntCur][0]/10, am[pntCur][0]%10, am[pntCur][1]/10, am[pntCur][1]%10 );
            return;
        }
        // beta stays fixed while alpha rises to the best score so far, narrowing the window for
        // later moves.
        int beta = 9990, alpha = -9999;
        float grad = 16;
        // gradf from depth down to 0 gets grad truncated while grad falls by 0.5; e.g. depth 3
        // gives 16, 15, 15, 14.
        for(c2 = this.depth; c2 >= 0; --c2) {
            gradf[c2] = (int) grad; grad -= 0.5f; }
        for(k = 0; k < nAm; ++k) {
            mp[0] = am[k][0]%10;
            mp[1] = am[k][0]/10;
            mp[2] = am[k][1]%10;
            mp[3] = am[k][1]/10;
            c2 = pan[mp[2]][mp[3]];
            // A move starts with ten times the captured value, e.g. 130 for a chariot; a king
            // capture keeps 9990 and skips the search.
            pntCur = point[c2%10]*10;
            if(c2%10 != KING) {
                pan[mp[2]][mp[3]] = pan[mp[0]][mp[1]];
                pan[mp[0]][mp[1]] = 0;
                // pand is the board after the move, flattened to row*9 + col for Javafun.
                for(int i = 0; i< 90; ++i) pand[i] = pan[i/9][i%9];

                // Javafun is called for the opponent with the window and score negated, and its
                // result is negated back; without deep, moves outside jf get -9980 and the last
                // argument becomes 1.
                if(deep) pntCur = - javan.Javafun( 1 - side, - beta, - alpha, - pntCur, depth, exchf, pand, gradf, 0 );
                else if(! jf[k]) pntCur = -9980;
                else pntCur = - javan.Javafun( 1 - side, - beta, - alpha, - pntCur, depth, exchf, pand, gradf, 1 );
                pan[mp[0]][mp[1]] = pan[mp[2]][mp[3]];
                pan[mp[2]][mp[3]] = c2;     }
            // Strict > keeps the earliest of equally scored moves, so the queue order breaks ties.
            if(pntCur > alpha) {
                alpha = pntCur;
                fmn = k;
            }
        }
        if(nAm > 0) {
            fmove( am[fmn][0]/10, am[fmn][0]%10, am[fmn][1]/10, am[fmn][1]%10 );
        } else
            mstone( -1, 0 );
    }

    /**
     * Selects the piece at (x1, y1) through mready and stores the destination (x2, y2) in shown
     * with showf set; the move itself is not made here.
     */
    void fmove( int x1, int y1, int x2, int y2 ) {
        mready( x1, y1 );
        showt = -1;
        shown[1] = y2;
        shown[0] = x2;
        showf = true;
    }
}
