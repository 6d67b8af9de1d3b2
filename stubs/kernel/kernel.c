/*
 * STAND-IN for the calculation kernel ("talcalc"), the maker's native engine, which cannot be had.
 *
 * This is NOT the maker's kernel: it is a plain, own implementation of the method of slices, built
 * by the Maven build as lib<name>.so under the library name that Kernel.getLibraryName() gives
 * (talcalc_ldk_x64 for the default settings) and loaded by evrilio.talren.gui.task.Kernel through
 * JNA (jna.library.path). It exports one function, talcalc(void), as Kernel.TalcalcLibrary
 * declares it; the result is handed back through errno (JNA's Native.getLastError()): 0 when the
 * results were written, ENOENT/EIO when talren.fic or the input file could not be read.
 *
 * What it reads:
 *  - talren.fic, in the working directory (WriteInputFileTask writes it): one line, the base path
 *    <dir>/<serial> of the calculation, without extension;
 *  - <base>.ta2, the input file that evrilio.talren.file.TA2Encoder writes (read line by line,
 *    in exactly the order that TA2Encoder writes it).
 *
 * What it computes (plainest honest method, values from the input only):
 *  - the candidate failure surfaces of the situation: circles of the manual centre grid (start
 *    point, increments, grid angles, counts, radii from the search type and the radius increment),
 *    circles of the automatic search (an n x n centre grid over the slope envelope, 2 radii per
 *    centre, or 2n with a radius increment), the given polygonal surfaces (explicit or genetic),
 *    and for yield design the logarithmic spirals from each point of the input interval to each
 *    point of the output interval, for each scanned centre angle (0 to 180 degrees, or the single
 *    spiral's angle). Radii at a centre start from the search type (through the imposed passage
 *    point, tangent to the top of the given layer or to the bottom of the model, or the first
 *    circle reaching the slope) and grow by the radius increment; with a limit emergence
 *    abscissa (not 0), circles whose downslope end lies beyond it are not calculated;
 *  - for each surface, the sliding mass between the surface and the slope envelope, cut into the
 *    situation's slice count; each slice gets its weight from the soil layers crossed (polygons
 *    found from the segments and the soil under each segment), the design values of its base layer
 *    (c / gamma_c, tan(phi) / gamma_phi, weight x gamma_s, cohesion variation with depth,
 *    anisotropy, non linear intrinsic curve), the pore pressure (groundwater line, interstitial
 *    pressure mesh, given along the surface, or ru), external water, seismic coefficients, loads
 *    (x gamma_Q) and reinforcement forces (limited by their resistance and pull-out);
 *  - the safety factor: Fellenius (ordinary method) or simplified Bishop as the moment ratio about
 *    the circle centre (about the circle through the ends and middle of a polygonal surface); the
 *    perturbation method (normal stress sigma0 (lambda + mu tan(alpha)^k), k the tan(alpha)
 *    exponent of the situation), solved with the two force equations and the moment equation
 *    (F, lambda, mu, and the number of roots found); for yield design, the ratio of the power
 *    dissipated by cohesion along the spiral to the power of the driving forces about the pole
 *    (weights, loads, pore pressure on the velocity jump), for the admissible mechanism (velocity
 *    jump at the angle phi, leaving the stable ground) of each spiral.
 *    F-SOL is the factor without loads nor reinforcements, F-SURCH with loads, F-TOTAL with
 *    everything. Sentinel factors as FError lists them: 999 no surface calculated (the surface
 *    does not cut the slope, leaves the model, or fails the soil layer conditions), 998 null
 *    driving moment, 996 negative driving moment, 995 negative with reinforcements, 994 factor
 *    above 100. The critical surface (CRIMIN) has the lowest F-TOTAL, a sentinel when no surface
 *    is valid.
 *
 * What it writes, beside <base>.ta2 (same base, forms read by evrilio.talren.file.*):
 *  - <base>.rrp: XML, root <RRP>, one element per surface in surface order (numbered from 1):
 *      <RC-n X0 Y0 R XINT1 YINT1 XINT2 YINT2 MMOT F-SOL F-SURCH F-TOTAL METH INT LAMBDA MU NSPEQ/>
 *      <RQ1 NUMSURF NBPOINTSURF XINT1 YINT1 XINT2 YINT2 F-SOL F-SURCH F-TOTAL METH LAMBDA MU NSPEQ/>
 *      <SPI-n XINT1 YINT1 XINT2 YINT2 XPR YPR MMOT F-SOL F-SURCH F-TOTAL METH ANGCENTRE/>
 *    (RRPDecoder, CriticalFailureSurfaceRRPDecoder). XINT1/YINT1 is the upslope end where the
 *    surface enters the slope, XINT2/YINT2 the downslope end;
 *  - <base>.trd: XML <RESULTATS><SL value='n'><T X Y/>...</SL>...</RESULTATS>, the construction
 *    points (slice boundaries on the surface, from input to output end) of each surface
 *    (TRDDecoder, CriticalFailureSurfaceTRDDecoder);
 *  - <base>.tra: XML <TRA><SUR n='n'><T i b x y alpha w yg sol u uext rds sig tau/>...</SUR></TRA>,
 *    the slices of each surface, attributes in this order (TRADecoder reads them by position):
 *    number, width, base middle x, y, base angle (degrees), weight, level of the centre of gravity,
 *    base soil layer (from 1, 0 none), pore pressure, external water pressure, available shear
 *    strength c + sigma' tan(phi), total normal stress, mobilised shear stress;
 *  - <base>.ren: XML <REN><SUR n='n'><R i lu tr itr iptr tc itc iptc/>...</SUR></REN>, for each
 *    surface every enabled reinforcement, in order, of zero force where the surface does not cut
 *    it or has no result (AbstractRENHandler reads the attributes by position):
 *    number among the enabled reinforcements (from 1), length beyond which the force is taken,
 *    force per reinforcement, tensile and shear property codes;
 *  - <base>.cri: XML <CRI><CRIMIN index='    n' val='    F'/><CRIMAX index val/></CRI> (CRIDecoder);
 *  - <base>.err: one message a line, empty when all went well (ERRDecoder);
 *  - <base>.re1 and <base>.trc: plain text (a summary table and a trace of the input read); no
 *    decoder reads them, they complete the set of result files that the result manager looks for;
 *  - <dir>/talren.ava: the progress, one percentage a line (AVADecoder).
 */

#include <errno.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXTOK 4096
#define PI 3.14159265358979323846
#define F_NO_SURFACE 999.0
#define F_NULL_MOMENT 998.0
#define F_NEGATIVE_MOMENT 996.0
#define F_NEGATIVE_MOMENT_REIN 995.0
#define F_TOO_HIGH 994.0

/* ------------------------------------------------------------------ input data */

typedef struct { double x, y; } Pt;
typedef struct { int a, b, soil; } Seg;
typedef struct
{
    double gamma, c, dc, phi, gG, gC, gPhi, ru, qs, pl, em;
    int aniso, ncurve, nails;
    double *sig, *tau;
} Layer;
typedef struct { int seg; double q1, q2, angle, gq; } DistLoad;
typedef struct { double q, x, y, angle, gq; } LineLoad;
typedef struct { double m, x, y, gq; } MomentLoad;
typedef struct
{
    int type; /* 1 nail, 2 anchor, 3 strip, 4 strut */
    double tr, spacing, x, y, length, angle, grouted, rsc, req, rcis, width;
    int rule;
} Rein;

static int methodCode, tanExponent = 1, sliceCount, surfaceKind;
static Pt *pts; static int npts;
static Seg *segs; static int nsegs;
static int *env; static int nenv;
static Layer *layers; static int nlayers;
static double anisoAngle[8], anisoC[8]; static int hasAniso;
static int hydType; static double gammaW = 10.0;
static Pt *gw; static double *gwAngle; static int ngw;
static Pt *gwb; static int ngwb;
static double *meshX, *meshY, *meshP; static int nmesh;
static int (*tri)[3]; static int ntri;
static double *extX, *extY; static int next; /* next+1 abscissae, next levels */
static int seismic; static double ah, av;
static DistLoad *dl; static int ndl;
static LineLoad *ll; static int nll;
static MomentLoad *ml; static int nml;
static Rein *reins; static int nreins;
static double stripMu0, stripMu1, stripGamma, stripFactor = 1.0; static int hasStrip;
static double gQscl = 1, gQsti = 1, gQsba = 1, gPl = 1, gAclo = 1, gAtir = 1, gAban = 1, gBu = 1, gS3 = 1;
/* search data */
static double mStartX, mStartY, mIncX, mIncY, mAngX, mAngY; static int mCountX, mCountY;
static int searchType; static double radiusIncrement; static int radiusCount; static int intervalCount;
static double passX, passY; static int tangentLayer; static double limitEmergence;
static int condRelation, cond1, cond2, hasCond;
static Pt ydPts[4]; static int ydInDiv, ydOutDiv, ydConcavity, ydScan; static double ydCenterAngle;
static Pt *polyPts; static double *polyU; static int npolyPts;
static int npolys; static int **polyIdx; static int *polyCount;

/* ------------------------------------------------------------------ lines of the input */

static char **lines; static int nlines, cur;
static double tok[MAXTOK];

static int readLines(const char *path)
{
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(size + 1);
    size_t got = fread(buf, 1, size, f);
    buf[got] = 0;
    fclose(f);
    int cap = 1024;
    lines = malloc(cap * sizeof(char *));
    nlines = 0;
    char *p = buf;
    while (*p || p == buf)
    {
        char *e = strchr(p, '\n');
        if (e) *e = 0;
        size_t len = strlen(p);
        if (len && p[len - 1] == '\r') p[len - 1] = 0;
        if (nlines == cap) { cap *= 2; lines = realloc(lines, cap * sizeof(char *)); }
        lines[nlines++] = p;
        if (!e) break;
        p = e + 1;
    }
    cur = 0;
    return 1;
}

/* Reads the next line as numbers; returns their count (-1 at the end of the file). */
static int nextValues(void)
{
    if (cur >= nlines)
    {
        memset(tok, 0, 16 * sizeof(double)); /* truncated input: zeros, never stale values */
        return -1;
    }
    char *p = lines[cur++];
    int n = 0;
    while (*p && n < MAXTOK)
    {
        while (*p == ' ' || *p == '\t') p++;
        if (!*p) break;
        char *end;
        double v = strtod(p, &end);
        if (end == p) { while (*p && *p != ' ' && *p != '\t') p++; continue; }
        tok[n++] = v;
        p = end;
    }
    return n;
}

static int nextInt(void)
{
    int n = nextValues();
    return n > 0 ? (int) tok[0] : 0;
}

/* ------------------------------------------------------------------ messages */

static char **messages; static int nmessages;

static void message(const char *format, ...)
{
    char buffer[512];
    va_list args;
    va_start(args, format);
    vsnprintf(buffer, sizeof buffer, format, args);
    va_end(args);
    for (int i = 0; i < nmessages; i++)
        if (!strcmp(messages[i], buffer)) return;
    messages = realloc(messages, (nmessages + 1) * sizeof(char *));
    messages[nmessages++] = strdup(buffer);
}

/* ------------------------------------------------------------------ parsing */

static void readCondition(void)
{
    nextValues();
    condRelation = (int) tok[0];
    cond1 = (int) tok[1];
    cond2 = (int) tok[2];
    hasCond = 1;
}

static int parseInput(void)
{
    cur = 3;
    int comments = nextInt();
    cur += comments;
    nextValues();
    methodCode = (int) tok[0];
    tanExponent = tok[2] == 2 ? 2 : 1;
    nextValues(); /* subdivision count */
    nextValues(); /* 2 */
    sliceCount = nextInt();
    if (sliceCount < 2) sliceCount = 2;
    surfaceKind = nextInt();
    if (surfaceKind == 4)
    {
        for (int i = 0; i < 4; i++) { nextValues(); ydPts[i].x = tok[0]; ydPts[i].y = tok[1]; }
        nextValues(); ydInDiv = (int) tok[0]; ydOutDiv = (int) tok[1];
        nextValues(); ydConcavity = (int) tok[0];
        if (tok[2] < 0) { ydScan = 1; ydCenterAngle = -tok[2]; }
        else
        {
            int code = (int) tok[2] - 1;
            static const int cycles[] = {19, 25, 37, 73, 1};
            ydScan = (code >= 0 && code < 5) ? cycles[code] : 19;
            ydCenterAngle = 0;
        }
        nextValues(); /* spimpr ncmax nexter */
        if (nextInt() == -1) readCondition();
    }
    else if (surfaceKind == 1)
    {
        nextValues();
        mStartX = tok[0]; mStartY = tok[1]; mIncX = tok[2]; mIncY = tok[3];
        mAngX = tok[4]; mAngY = tok[5]; mCountX = (int) tok[6]; mCountY = (int) tok[7];
        nextValues();
        searchType = (int) tok[0]; radiusIncrement = tok[1]; radiusCount = (int) tok[2];
        if (abs(searchType) == 1) { nextValues(); passX = tok[0]; passY = tok[1]; }
        else if (abs(searchType) == 2) tangentLayer = nextInt();
        if (searchType < 0) readCondition();
        searchType = abs(searchType);
        nextValues(); limitEmergence = tok[0];
    }
    else if (surfaceKind == 2)
    {
        npolyPts = nextInt();
        polyPts = calloc(npolyPts + 1, sizeof(Pt));
        polyU = calloc(npolyPts + 1, sizeof(double));
        for (int i = 0; i < npolyPts; i++)
        {
            nextValues();
            polyPts[i].x = tok[1]; polyPts[i].y = tok[2]; polyU[i] = tok[3];
        }
        npolys = nextInt();
        polyIdx = calloc(npolys + 1, sizeof(int *));
        polyCount = calloc(npolys + 1, sizeof(int));
        for (int i = 0; i < npolys; i++)
        {
            nextValues();
            polyCount[i] = (int) tok[1];
            int n = nextValues();
            if (n < polyCount[i]) polyCount[i] = n > 0 ? n : 0;
            polyIdx[i] = malloc((polyCount[i] + 1) * sizeof(int));
            for (int j = 0; j < polyCount[i]; j++) polyIdx[i][j] = (int) tok[j] - 1;
        }
    }
    else if (surfaceKind == 3)
    {
        nextValues();
        intervalCount = (int) tok[0]; radiusIncrement = tok[1]; searchType = (int) tok[2];
        if (abs(searchType) == 1) { nextValues(); passX = tok[0]; passY = tok[1]; }
        else if (abs(searchType) == 2) tangentLayer = nextInt();
        if (searchType < 0) readCondition();
        searchType = abs(searchType);
        nextValues(); limitEmergence = tok[0];
        if (intervalCount < 1) intervalCount = 1;
    }
    else
        return 0;
    nextValues(); /* 1 */
    npts = nextInt();
    pts = calloc(npts + 1, sizeof(Pt));
    for (int i = 0; i < npts; i++) { nextValues(); pts[i].x = tok[1]; pts[i].y = tok[2]; }
    nsegs = nextInt();
    segs = calloc(nsegs + 1, sizeof(Seg));
    for (int i = 0; i < nsegs; i++)
    {
        nextValues();
        segs[i].a = (int) tok[1] - 1; segs[i].b = (int) tok[2] - 1; segs[i].soil = (int) tok[3];
        if (segs[i].a < 0 || segs[i].a >= npts || segs[i].b < 0 || segs[i].b >= npts) return 0;
    }
    nenv = nextInt();
    env = calloc(nenv + 1, sizeof(int));
    for (int i = 0; i < nenv; i++) env[i] = nextInt() - 1;
    nextValues();
    nlayers = (int) tok[0];
    layers = calloc(nlayers + 1, sizeof(Layer));
    for (int i = 0; i < nlayers; i++)
    {
        Layer *l = &layers[i];
        nextValues();
        l->gamma = tok[1]; l->c = tok[2]; l->dc = tok[3]; l->phi = tok[4]; l->nails = (int) tok[5];
        l->gG = tok[6]; l->gC = tok[7]; l->gPhi = tok[8]; l->ru = tok[9];
        if (l->c == -1 && l->dc == 0) { l->aniso = 1; l->c = 0; hasAniso = 1; }
        if (l->gC <= 0) l->gC = 1;
        if (l->gPhi <= 0) l->gPhi = 1;
        if (l->phi < 0)
        {
            l->ncurve = (int) -l->phi;
            l->phi = 0;
            int n = nextValues();
            if (l->ncurve > n / 2) l->ncurve = n / 2;
            l->sig = malloc((l->ncurve + 1) * sizeof(double));
            l->tau = malloc((l->ncurve + 1) * sizeof(double));
            for (int j = 0; j < l->ncurve; j++) { l->sig[j] = tok[2 * j]; l->tau[j] = tok[2 * j + 1]; }
        }
        if (l->nails) { nextValues(); l->qs = tok[0]; l->pl = tok[1]; l->em = tok[2]; }
    }
    if (hasAniso)
        for (int i = 0; i < 8; i++) { nextValues(); anisoAngle[i] = tok[0]; anisoC[i] = tok[1]; }
    hydType = nextInt();
    if (hydType != 0)
    {
        nextValues(); gammaW = tok[0];
        if (hydType == 1)
        {
            nextValues(); ngw = (int) tok[0]; ngwb = (int) tok[1];
            gw = calloc(ngw + 1, sizeof(Pt)); gwAngle = calloc(ngw + 1, sizeof(double));
            gwb = calloc(ngwb + 1, sizeof(Pt));
            for (int i = 0; i < ngw; i++) { nextValues(); gw[i].x = tok[1]; gw[i].y = tok[2]; gwAngle[i] = tok[3]; }
            for (int i = 0; i < ngwb; i++) { nextValues(); gwb[i].x = tok[1]; gwb[i].y = tok[2]; }
        }
        else if (hydType == 3)
        {
            nmesh = nextInt();
            meshX = calloc(nmesh + 1, sizeof(double)); meshY = calloc(nmesh + 1, sizeof(double));
            meshP = calloc(nmesh + 1, sizeof(double));
            for (int i = 0; i < nmesh; i++) { nextValues(); meshX[i] = tok[1]; meshY[i] = tok[2]; meshP[i] = tok[3]; }
            ntri = nextInt();
            tri = calloc(ntri + 1, sizeof *tri);
            for (int i = 0; i < ntri; i++)
            {
                nextValues();
                for (int k = 0; k < 3; k++) tri[i][k] = (int) tok[k + 1] - 1;
            }
        }
        next = nextInt();
        if (next > 0)
        {
            int n = nextValues();
            if (n < 2 * next + 1) next = (n - 1) / 2;
            extX = calloc(next + 2, sizeof(double)); extY = calloc(next + 1, sizeof(double));
            for (int i = 0; i < next; i++) { extX[i] = tok[2 * i]; extY[i] = tok[2 * i + 1]; }
            extX[next] = tok[2 * next];
        }
    }
    seismic = nextInt();
    if (seismic) { nextValues(); ah = tok[0]; av = tok[1]; }
    nextValues();
    ndl = (int) tok[0]; nll = (int) tok[1]; nml = (int) tok[2];
    dl = calloc(ndl + 1, sizeof(DistLoad)); ll = calloc(nll + 1, sizeof(LineLoad)); ml = calloc(nml + 1, sizeof(MomentLoad));
    for (int i = 0; i < ndl; i++)
    {
        nextValues();
        dl[i].seg = (int) tok[1] - 1; dl[i].q1 = tok[3]; dl[i].q2 = tok[4]; dl[i].angle = tok[5]; dl[i].gq = tok[6];
    }
    for (int i = 0; i < nll; i++)
    {
        nextValues();
        ll[i].q = tok[1]; ll[i].x = tok[2]; ll[i].y = tok[3]; ll[i].angle = tok[4]; ll[i].gq = tok[7];
    }
    for (int i = 0; i < nml; i++)
    {
        nextValues();
        ml[i].m = tok[1]; ml[i].x = tok[2]; ml[i].y = tok[3]; ml[i].gq = tok[4];
    }
    nreins = nextInt();
    reins = calloc(nreins + 1, sizeof(Rein));
    for (int i = 0; i < nreins; i++)
    {
        Rein *r = &reins[i];
        nextValues();
        r->type = (int) tok[1]; r->tr = tok[2]; r->spacing = tok[3] > 0 ? tok[3] : 1; r->x = tok[4]; r->y = tok[5];
        r->length = tok[6]; r->angle = tok[7]; r->grouted = tok[10];
        nextValues();
        if (r->type == 1)
        {
            r->rsc = tok[0]; r->req = tok[1]; r->rule = (int) tok[2]; r->rcis = tok[3];
            if (r->rcis == -1 && r->rule == 1) nextValues(); /* variable shear values */
        }
        else if (r->type == 2)
        {
            /* the length written is the ungrouted length plus half the grouted length */
            r->rsc = tok[0]; r->rule = (int) tok[2];
            double ungrouted = r->length - r->grouted / 2;
            r->length = ungrouted + r->grouted;
        }
        else if (r->type == 3) r->width = tok[1];
    }
    for (;;)
    {
        int n = nextValues();
        if (n < 0) break;
        if (n == 4) { hasStrip = 1; stripMu0 = tok[0]; stripMu1 = tok[1]; stripGamma = tok[2]; stripFactor = tok[3]; }
        else if (n >= 9)
        {
            gQscl = tok[0]; gQsti = tok[1]; gQsba = tok[2]; gPl = tok[3]; gAclo = tok[4];
            gAtir = tok[5]; gAban = tok[6]; gBu = tok[7]; gS3 = tok[8];
        }
    }
    return 1;
}

/* ------------------------------------------------------------------ geometry */

static double ymin, ymax, xmin, xmax;

static int segmentYAt(int s, double x, double *y)
{
    Pt a = pts[segs[s].a], b = pts[segs[s].b];
    if (fabs(a.x - b.x) < 1e-9) return 0;
    if (x < fmin(a.x, b.x) - 1e-9 || x > fmax(a.x, b.x) + 1e-9) return 0;
    *y = a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
    return 1;
}

/* Level of the slope envelope at x (the highest envelope segment above x). */
static int groundTop(double x, double *top)
{
    int found = 0;
    double y;
    for (int i = 0; i < nenv; i++)
        if (env[i] >= 0 && env[i] < nsegs && segmentYAt(env[i], x, &y))
            if (!found || y > *top) { *top = y; found = 1; }
    return found;
}

/* Soil layer (from 1, 0 for none) at a point: the soil under the first segment above it. */
static int soilAt(double x, double y)
{
    int soil = 0;
    double best = 1e300, ys;
    for (int i = 0; i < nsegs; i++)
        if (segmentYAt(i, x, &ys) && ys > y + 1e-9 && ys < best) { best = ys; soil = segs[i].soil; }
    return soil;
}

static int compareDoubles(const void *a, const void *b)
{
    double d = *(const double *) a - *(const double *) b;
    return d < 0 ? -1 : d > 0;
}

/* Weight of a column of width b between yb and yt at x, its centre of gravity, and the top of
 * the base layer (for the cohesion variation). */
static double columnWeight(double x, double yb, double yt, double b, double *yg, double *baseLayerTop)
{
    double levels[1024];
    int n = 0;
    levels[n++] = yb;
    double ys;
    for (int i = 0; i < nsegs && n < 1022; i++)
        if (segmentYAt(i, x, &ys) && ys > yb && ys < yt) levels[n++] = ys;
    levels[n++] = yt;
    qsort(levels, n, sizeof(double), compareDoubles);
    double w = 0, m = 0;
    int baseSoil = soilAt(x, yb + 1e-6);
    int inBase = 1;
    *baseLayerTop = yt;
    for (int k = 0; k + 1 < n; k++)
    {
        double h = levels[k + 1] - levels[k];
        if (h <= 0) continue;
        int soil = soilAt(x, (levels[k] + levels[k + 1]) / 2);
        if (inBase && soil != baseSoil) { *baseLayerTop = levels[k]; inBase = 0; }
        if (soil < 1 || soil > nlayers) continue;
        double dw = layers[soil - 1].gamma * layers[soil - 1].gG * h * b;
        w += dw;
        m += dw * (levels[k] + levels[k + 1]) / 2;
    }
    *yg = w > 0 ? m / w : (yb + yt) / 2;
    return w;
}

static double polylineY(const Pt *p, int n, double x, int *ok)
{
    *ok = 0;
    for (int i = 0; i + 1 < n; i++)
    {
        double x0 = p[i].x, x1 = p[i + 1].x;
        if (x >= fmin(x0, x1) - 1e-9 && x <= fmax(x0, x1) + 1e-9)
        {
            *ok = 1;
            if (fabs(x1 - x0) < 1e-12) return fmin(p[i].y, p[i + 1].y);
            return p[i].y + (p[i + 1].y - p[i].y) * (x - x0) / (x1 - x0);
        }
    }
    return 0;
}

/* ------------------------------------------------------------------ water */

static double groundwaterLevel(double x, int *ok)
{
    *ok = ngw > 0;
    if (!ngw) return 0;
    if (x <= gw[0].x) return gw[0].y;
    if (x >= gw[ngw - 1].x) return gw[ngw - 1].y;
    int dummy;
    return polylineY(gw, ngw, x, &dummy);
}

static int externalLevel(double x, double *level)
{
    for (int i = 0; i < next; i++)
        if (x >= fmin(extX[i], extX[i + 1]) && x <= fmax(extX[i], extX[i + 1])) { *level = extY[i]; return 1; }
    return 0;
}

static double meshPressure(double x, double y)
{
    for (int t = 0; t < ntri; t++)
    {
        int a = tri[t][0], b = tri[t][1], c = tri[t][2];
        if (a < 0 || b < 0 || c < 0 || a >= nmesh || b >= nmesh || c >= nmesh) continue;
        double d = (meshY[b] - meshY[c]) * (meshX[a] - meshX[c]) + (meshX[c] - meshX[b]) * (meshY[a] - meshY[c]);
        if (fabs(d) < 1e-12) continue;
        double l1 = ((meshY[b] - meshY[c]) * (x - meshX[c]) + (meshX[c] - meshX[b]) * (y - meshY[c])) / d;
        double l2 = ((meshY[c] - meshY[a]) * (x - meshX[c]) + (meshX[a] - meshX[c]) * (y - meshY[c])) / d;
        double l3 = 1 - l1 - l2;
        if (l1 >= -1e-9 && l2 >= -1e-9 && l3 >= -1e-9) return l1 * meshP[a] + l2 * meshP[b] + l3 * meshP[c];
    }
    return 0;
}

/* Pore pressure at a base point; given is the pressure given along a polygonal surface. */
static double porePressure(double x, double y, double given)
{
    double u = 0;
    if (hydType == 1)
    {
        int ok;
        double level = groundwaterLevel(x, &ok);
        if (ok && level > y)
        {
            u = gammaW * (level - y);
            if (ngwb > 1)
            {
                double bottom = polylineY(gwb, ngwb, x, &ok);
                if (ok && y < bottom) u = 0;
            }
        }
    }
    else if (hydType == 2) u = given;
    else if (hydType == 3) u = meshPressure(x, y);
    double ext;
    if (externalLevel(x, &ext) && ext > y) u = fmax(u, gammaW * (ext - y));
    return u > 0 ? u : 0;
}

/* ------------------------------------------------------------------ surfaces and slices */

enum { CIRCLE, POLYLINE, SPIRAL };

typedef struct
{
    int kind;
    double xc, yc, r;          /* circle */
    Pt *p; int np; double *u;  /* polyline (and sampled spiral) */
    double xp, yp, angle;      /* spiral pole and centre angle (degrees) */
    int number, polyNumber;
} Surface;

typedef struct
{
    double x, b, y, alpha, l, w, wsoil, yg, u, uext, c, tanphi;
    double x0, y0, x1, y1;     /* base chord */
    double fx, fy, mz;         /* loads on the slice (forces and moment about the origin) */
    int soil;
    double sig, tau, rds;
} Slice;

typedef struct
{
    int valid;
    double xin, yin, xout, yout;
    int s;                     /* sliding direction along x: +1 or -1 */
    int crossings;
    Slice *slices; int n;
    double ox, oy;             /* moment centre */
    double mmot, fsol, fsurch, ftotal, lambda, mu; int roots;
    double reinForce[512], reinLength[512]; int reinCut[512], reinItr[512], reinIptr[512]; double reinTc[512];
} Result;

static double surfaceY(const Surface *s, double x, int *ok)
{
    if (s->kind == CIRCLE)
    {
        double d = s->r * s->r - (x - s->xc) * (x - s->xc);
        *ok = d >= 0;
        return *ok ? s->yc - sqrt(d) : 0;
    }
    return polylineY(s->p, s->np, x, ok);
}

static double surfaceU(const Surface *s, double x)
{
    if (!s->u) return 0;
    int ok;
    Pt tmp[2];
    for (int i = 0; i + 1 < s->np; i++)
        if (x >= fmin(s->p[i].x, s->p[i + 1].x) && x <= fmax(s->p[i].x, s->p[i + 1].x))
        {
            tmp[0].x = s->p[i].x; tmp[0].y = s->u[i];
            tmp[1].x = s->p[i + 1].x; tmp[1].y = s->u[i + 1];
            return polylineY(tmp, 2, x, &ok);
        }
    return 0;
}

/* depth of the mass (ground minus surface) at x, negative outside */
static double massDepth(const Surface *s, double x)
{
    int ok;
    double y = surfaceY(s, x, &ok), top;
    if (!ok || !groundTop(x, &top)) return -1;
    return top - y;
}

static double designCohesion(const Layer *l, double alphaDegrees, double depth)
{
    double c = l->c + l->dc * (depth > 0 ? depth : 0);
    if (l->aniso)
    {
        c = anisoC[0];
        for (int i = 0; i + 1 < 8; i++)
            if (alphaDegrees >= anisoAngle[i] && alphaDegrees <= anisoAngle[i + 1])
            {
                double t = anisoAngle[i + 1] > anisoAngle[i] ? (alphaDegrees - anisoAngle[i]) / (anisoAngle[i + 1] - anisoAngle[i]) : 0;
                c = anisoC[i] + t * (anisoC[i + 1] - anisoC[i]);
            }
        if (alphaDegrees > anisoAngle[7]) c = anisoC[7];
    }
    return c / l->gC;
}

/* Linearised non linear intrinsic curve at the effective stress sigma. */
static void curveAt(const Layer *l, double sigma, double *c, double *tanphi)
{
    *c = 0; *tanphi = 0;
    if (l->ncurve < 1) return;
    if (l->ncurve == 1) { *c = l->tau[0]; return; }
    int i = 0;
    while (i + 2 < l->ncurve && sigma > l->sig[i + 1]) i++;
    double ds = l->sig[i + 1] - l->sig[i];
    double slope = ds > 0 ? (l->tau[i + 1] - l->tau[i]) / ds : 0;
    *tanphi = slope / l->gPhi;
    *c = (l->tau[i] - slope * l->sig[i]) / l->gC;
    if (*c < 0) *c = 0;
}

static int findMass(const Surface *s, double a, double b, Result *res)
{
    const int steps = 2000;
    const double eps = 1e-9;
    double h = (b - a) / steps;
    double bestLen = 0, bestA = 0, bestB = 0;
    int intervals = 0, i = 0;
    while (i <= steps)
    {
        if (massDepth(s, a + i * h) <= eps) { i++; continue; }
        int i0 = i;
        while (i <= steps && massDepth(s, a + i * h) > eps) i++;
        int i1 = i - 1;
        intervals++;
        double lo, hi, start, end;
        if (i0 > 0)
        {
            lo = a + (i0 - 1) * h; hi = a + i0 * h;
            for (int k = 0; k < 50; k++) { double m = (lo + hi) / 2; if (massDepth(s, m) > eps) hi = m; else lo = m; }
            start = hi;
        }
        else start = a;
        if (i1 < steps)
        {
            lo = a + i1 * h; hi = a + (i1 + 1) * h;
            for (int k = 0; k < 50; k++) { double m = (lo + hi) / 2; if (massDepth(s, m) > eps) lo = m; else hi = m; }
            end = lo;
        }
        else end = b;
        if (end - start > bestLen) { bestLen = end - start; bestA = start; bestB = end; }
    }
    res->crossings = intervals;
    if (bestLen <= 1e-6) return 0;
    /* a surface that reaches the side of the model (no ground beyond its end) leaves the model */
    double dummy;
    if (!groundTop(bestA - 1e-6, &dummy) || !groundTop(bestB + 1e-6, &dummy)) return 0;
    double top;
    res->xin = bestA; groundTop(bestA, &top); res->yin = top;
    res->xout = bestB; groundTop(bestB, &top); res->yout = top;
    return 1;
}

/* Cuts the mass into slices and fills in their weights, soils, water and loads. */
static int makeSlices(const Surface *s, Result *res, int withLoads)
{
    int n = sliceCount;
    res->n = n;
    res->slices = calloc(n, sizeof(Slice));
    double a = res->xin, bnd = res->xout, b = (bnd - a) / n;
    for (int i = 0; i < n; i++)
    {
        Slice *sl = &res->slices[i];
        int ok;
        sl->x0 = a + i * b; sl->x1 = sl->x0 + b;
        sl->y0 = surfaceY(s, sl->x0, &ok); sl->y1 = surfaceY(s, sl->x1, &ok);
        if (i == 0) sl->y0 = res->yin;
        if (i == n - 1) sl->y1 = res->yout;
        sl->x = (sl->x0 + sl->x1) / 2;
        sl->b = b;
        sl->y = surfaceY(s, sl->x, &ok);
        if (!ok) return 0;
        double top;
        if (!groundTop(sl->x, &top)) return 0;
        if (top < sl->y) top = sl->y;
        sl->l = hypot(sl->x1 - sl->x0, sl->y1 - sl->y0);
        double baseTop;
        sl->wsoil = columnWeight(sl->x, sl->y, top, b, &sl->yg, &baseTop);
        sl->w = sl->wsoil;
        sl->soil = soilAt(sl->x, sl->y + 1e-6);
        if (sl->soil < 1 || sl->soil > nlayers) return 0; /* the surface leaves the model */
        double ext;
        sl->uext = 0;
        if (externalLevel(sl->x, &ext) && ext > top)
        {
            sl->uext = gammaW * (ext - top);
            sl->w += sl->uext * b;
        }
        sl->u = porePressure(sl->x, sl->y, surfaceU(s, sl->x));
        const Layer *l = &layers[sl->soil - 1];
        if (l->ru > 0) sl->u = l->ru * sl->w / b;
        double geometric = atan2(sl->y1 - sl->y0, sl->x1 - sl->x0) * 180 / PI;
        sl->c = designCohesion(l, geometric, baseTop - sl->y);
        sl->tanphi = tan(l->phi * PI / 180) / l->gPhi;
        if (l->ncurve > 0)
        {
            /* non linear curve, linearised at the effective normal stress of the ordinary method */
            double theta = geometric * PI / 180;
            curveAt(l, sl->w / b * cos(theta) * cos(theta) - sl->u, &sl->c, &sl->tanphi);
        }
        /* seismic forces on the soil weight, vertical weight with the weight of water above */
        sl->fx = 0; sl->fy = -sl->w; sl->mz = sl->x * sl->fy;
        if (seismic)
        {
            sl->fy += -av * sl->wsoil;
            sl->mz += sl->x * (-av * sl->wsoil);
        }
        if (withLoads)
            for (int k = 0; k < ndl; k++)
            {
                if (dl[k].seg < 0 || dl[k].seg >= nsegs) continue;
                Pt p1 = pts[segs[dl[k].seg].a], p2 = pts[segs[dl[k].seg].b];
                if (fabs(p2.x - p1.x) < 1e-9 || sl->x < fmin(p1.x, p2.x) || sl->x > fmax(p1.x, p2.x)) continue;
                double t = (sl->x - p1.x) / (p2.x - p1.x);
                double q = (dl[k].q1 + t * (dl[k].q2 - dl[k].q1)) * dl[k].gq * b;
                double fx = -q * cos(dl[k].angle * PI / 180), fy = -q * sin(dl[k].angle * PI / 180);
                sl->fx += fx; sl->fy += fy;
                sl->mz += sl->x * fy - top * fx;
            }
    }
    return 1;
}

static void addPointForces(Result *res, int withLoads, double *fx, double *fy, double *mz)
{
    *fx = *fy = *mz = 0;
    double a = fmin(res->xin, res->xout), b = fmax(res->xin, res->xout);
    if (withLoads)
    {
        for (int k = 0; k < nll; k++)
            if (ll[k].x >= a && ll[k].x <= b)
            {
                double q = ll[k].q * ll[k].gq;
                double x = -q * cos(ll[k].angle * PI / 180), y = -q * sin(ll[k].angle * PI / 180);
                *fx += x; *fy += y; *mz += ll[k].x * y - ll[k].y * x;
            }
        for (int k = 0; k < nml; k++)
            if (ml[k].x >= a && ml[k].x <= b) *mz += ml[k].m * ml[k].gq;
    }
}

/* Forces of the reinforcements cut by the surface (on the sliding mass). */
static void reinforcementForces(const Surface *s, Result *res, double *fx, double *fy, double *mz)
{
    *fx = *fy = *mz = 0;
    for (int i = 0; i < nreins && i < 512; i++)
    {
        Rein *r = &reins[i];
        res->reinCut[i] = 0;
        double dx = -cos(r->angle * PI / 180), dy = -sin(r->angle * PI / 180);
        double force = 0, lu = 0;
        int itr = 0, iptr = 0;
        if (r->type == 4)
        {
            if (r->x < fmin(res->xin, res->xout) || r->x > fmax(res->xin, res->xout)) continue;
            force = r->tr / (gBu > 0 ? gBu : 1);
            itr = 1; lu = 0;
            res->reinCut[i] = 1;
        }
        else
        {
            /* crossing of the reinforcement with the surface: from inside the mass to outside */
            double tcut = -1;
            const int steps = 400;
            double prevT = 0;
            int prevInside = 0;
            for (int k = 0; k <= steps; k++)
            {
                double t = r->length * k / steps;
                double x = r->x + t * dx, y = r->y + t * dy;
                int ok;
                double sy = surfaceY(s, x, &ok);
                int inside = ok && x >= fmin(res->xin, res->xout) && x <= fmax(res->xin, res->xout) && y > sy;
                if (k > 0 && prevInside && !inside)
                {
                    double lo = prevT, hi = t;
                    for (int m = 0; m < 40; m++)
                    {
                        double mid = (lo + hi) / 2;
                        double xm = r->x + mid * dx, ym = r->y + mid * dy;
                        double sm = surfaceY(s, xm, &ok);
                        if (ok && ym > sm) lo = mid; else hi = mid;
                    }
                    tcut = (lo + hi) / 2;
                    break;
                }
                prevInside = inside;
                prevT = t;
            }
            if (tcut <= 0) continue;
            double cx = r->x + tcut * dx, cy = r->y + tcut * dy;
            int soil = soilAt(cx, cy);
            const Layer *l = (soil >= 1 && soil <= nlayers) ? &layers[soil - 1] : NULL;
            double lin = tcut, lout = r->length - tcut;
            if (r->type == 1)
            {
                double qs = r->rsc > 0 ? r->rsc : (l ? l->qs : 0);
                double perimeter = 2 * PI * r->req;
                double g = gQscl > 0 ? gQscl : 1;
                double pin = qs * perimeter * lin / g, pout = qs * perimeter * lout / g;
                double steel = r->tr / (gAclo > 0 ? gAclo : 1);
                force = steel; itr = 1; iptr = 0; lu = r->length;
                if (pin < force) { force = pin; itr = 2; iptr = 2; lu = lin; }
                if (pout < force) { force = pout; itr = 2; iptr = 3; lu = lout; }
                if (r->rule == 1 && r->rcis > 0) { res->reinTc[i] = r->rcis; }
            }
            else if (r->type == 2)
            {
                double ungrouted = r->length - r->grouted;
                double beyond = r->length - fmax(tcut, ungrouted);
                if (beyond < 0) beyond = 0;
                double pull = r->rsc * beyond / (gQsti > 0 ? gQsti : 1);
                double steel = r->tr / (gAtir > 0 ? gAtir : 1);
                force = steel; itr = 1; iptr = 0; lu = beyond;
                if (pull < force) { force = pull; itr = 2; iptr = 1; }
            }
            else if (r->type == 3)
            {
                double top;
                double depth = groundTop(cx, &top) ? top - cy : 0;
                if (depth < 0) depth = 0;
                double mu = stripMu0 + (stripMu1 - stripMu0) * fmin(depth, 6.0) / 6.0;
                double sv = stripGamma * stripFactor * depth;
                double g = gQsba > 0 ? gQsba : 1;
                double pin = 2 * r->width * mu * sv * lin / g, pout = 2 * r->width * mu * sv * lout / g;
                double steel = r->tr / (gAban > 0 ? gAban : 1);
                force = steel; itr = 1; iptr = 0; lu = r->length;
                if (pin < force) { force = pin; itr = 2; iptr = 2; lu = lin; }
                if (pout < force) { force = pout; itr = 2; iptr = 3; lu = lout; }
            }
            else continue;
            res->reinCut[i] = 1;
            double perMeter = force / r->spacing;
            *fx += perMeter * dx; *fy += perMeter * dy;
            *mz += cx * perMeter * dy - cy * perMeter * dx;
        }
        if (r->type == 4)
        {
            double perMeter = force / r->spacing;
            *fx += perMeter * dx; *fy += perMeter * dy;
            *mz += r->x * perMeter * dy - r->y * perMeter * dx;
        }
        res->reinForce[i] = force;
        res->reinLength[i] = lu;
        res->reinItr[i] = itr;
        res->reinIptr[i] = iptr;
    }
}

/* Moment (z) about the centre O of the forces applied on the mass (slices, point loads). */
static double appliedMoment(Result *res, double pfx, double pfy, double pmz)
{
    double m = 0, fx = pfx, fy = pfy;
    for (int i = 0; i < res->n; i++) { m += res->slices[i].mz; fx += res->slices[i].fx; fy += res->slices[i].fy; }
    m += pmz;
    /* moment about O = moment about the origin - O x F */
    return m - (res->ox * fy - res->oy * fx);
}

/* Ordinary method and simplified Bishop: moment ratio about O. */
static double momentFactor(Result *res, int bishop, double md, double mrein, double seismicH)
{
    int s = res->s;
    double f = 1.0;
    for (int it = 0; it < (bishop ? 100 : 1); it++)
    {
        double mr = 0;
        for (int i = 0; i < res->n; i++)
        {
            Slice *sl = &res->slices[i];
            double theta = atan2(sl->y1 - sl->y0, sl->x1 - sl->x0);
            double alpha = atan(-s * tan(theta)); /* > 0 when the base goes down along the sliding */
            double hx = s * seismicH * sl->wsoil;
            double fx = sl->fx + hx, fy = sl->fy;
            double n0 = fx * sin(theta) - fy * cos(theta); /* normal force of the applied forces */
            double nEff;
            if (!bishop) nEff = n0 - sl->u * sl->l;
            else
            {
                double v = -fy;
                double malpha = cos(alpha) + sin(alpha) * sl->tanphi / f;
                if (malpha < 0.2) malpha = 0.2;
                nEff = (v - sl->u * sl->b - sl->c * sl->b * tan(alpha) / f) / malpha;
            }
            if (nEff < 0) nEff = 0;
            /* lever arm of the base shear: distance from O to the base line */
            double ux = cos(theta), uy = sin(theta);
            double d = fabs((res->ox - sl->x0) * uy - (res->oy - sl->y0) * ux);
            double strength = sl->c * sl->l + nEff * sl->tanphi;
            mr += strength * d;
            sl->sig = (nEff + sl->u * sl->l) / sl->l;
            sl->rds = sl->c + nEff / sl->l * sl->tanphi;
        }
        double fnew = (mr + mrein) / md;
        if (!bishop || fabs(fnew - f) < 1e-6) { f = fnew; break; }
        f = fnew > 0.01 ? fnew : 0.01;
    }
    for (int i = 0; i < res->n; i++) res->slices[i].tau = f > 0 ? res->slices[i].rds / f : 0;
    return f;
}

/* Perturbation method: normal force N0 (lambda + mu tan(alpha)), three equilibrium equations. */
static double perturbationFactor(Result *res, double pfx, double pfy, double pmz, double seismicH, double fGuess)
{
    int s = res->s;
    double A[3][2] = {{0}}, B[3][3] = {{0}}, C[3] = {0};
    for (int i = 0; i < res->n; i++)
    {
        Slice *sl = &res->slices[i];
        double theta = atan2(sl->y1 - sl->y0, sl->x1 - sl->x0);
        double alpha = atan(-s * tan(theta));
        double hx = s * seismicH * sl->wsoil;
        double fx = sl->fx + hx, fy = sl->fy;
        double n0 = fx * sin(theta) - fy * cos(theta);
        double t = tanExponent == 2 ? tan(alpha) * tan(alpha) : tan(alpha);
        double nx = -sin(theta), ny = cos(theta);   /* normal into the mass */
        double sx = -s * cos(theta), sy = -s * sin(theta); /* shear against the sliding */
        double rx = sl->x - res->ox, ry = sl->y - res->oy;
        double pN[3] = {nx, ny, rx * ny - ry * nx};
        double pS[3] = {sx, sy, rx * sy - ry * sx};
        double cohesive = sl->c * sl->l - sl->u * sl->l * sl->tanphi;
        for (int k = 0; k < 3; k++)
        {
            A[k][0] += n0 * pN[k];
            A[k][1] += n0 * t * pN[k];
            B[k][0] += n0 * sl->tanphi * pS[k];
            B[k][1] += n0 * t * sl->tanphi * pS[k];
            B[k][2] += cohesive * pS[k];
        }
        C[0] += fx; C[1] += fy;
        C[2] += sl->mz - (res->ox * sl->fy - res->oy * sl->fx) - (sl->yg - res->oy) * hx;
    }
    C[0] += pfx; C[1] += pfy; C[2] += pmz - (res->ox * pfy - res->oy * pfx);
    /* det of [A0 + g B0, A1 + g B1, g B2 + C] as a function of g = 1 / F */
    double best = -1, bestDistance = 1e300;
    int roots = 0;
    double prevG = 0, prevD = 0;
    for (int k = 0; k <= 400; k++)
    {
        double f = 0.05 * pow(1000.0, k / 400.0);
        double g = 1 / f;
        double m[3][3];
        for (int r = 0; r < 3; r++) { m[r][0] = A[r][0] + g * B[r][0]; m[r][1] = A[r][1] + g * B[r][1]; m[r][2] = g * B[r][2] + C[r]; }
        double d = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                   + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
        if (k > 0 && ((d <= 0) != (prevD <= 0)))
        {
            double lo = prevG, hi = g, dlo = prevD;
            for (int it = 0; it < 60; it++)
            {
                double mid = (lo + hi) / 2, mm[3][3];
                for (int r = 0; r < 3; r++) { mm[r][0] = A[r][0] + mid * B[r][0]; mm[r][1] = A[r][1] + mid * B[r][1]; mm[r][2] = mid * B[r][2] + C[r]; }
                double dm = mm[0][0] * (mm[1][1] * mm[2][2] - mm[1][2] * mm[2][1]) - mm[0][1] * (mm[1][0] * mm[2][2] - mm[1][2] * mm[2][0])
                            + mm[0][2] * (mm[1][0] * mm[2][1] - mm[1][1] * mm[2][0]);
                if ((dm <= 0) == (dlo <= 0)) { lo = mid; dlo = dm; } else hi = mid;
            }
            double root = 1 / ((lo + hi) / 2);
            roots++;
            if (fabs(root - fGuess) < bestDistance) { bestDistance = fabs(root - fGuess); best = root; }
        }
        prevG = g; prevD = d;
    }
    res->roots = roots;
    if (best <= 0) { res->lambda = 1; res->mu = 0; return fGuess; }
    double g = 1 / best;
    double a11 = A[0][0] + g * B[0][0], a12 = A[0][1] + g * B[0][1], b1 = -(g * B[0][2] + C[0]);
    double a21 = A[1][0] + g * B[1][0], a22 = A[1][1] + g * B[1][1], b2 = -(g * B[1][2] + C[1]);
    double det = a11 * a22 - a12 * a21;
    if (fabs(det) > 1e-12) { res->lambda = (b1 * a22 - a12 * b2) / det; res->mu = (a11 * b2 - a21 * b1) / det; }
    return best;
}

static double sentinel(double md, double mdWithoutRein)
{
    if (fabs(md) < 1e-9) return F_NULL_MOMENT;
    if (mdWithoutRein <= 0) return F_NEGATIVE_MOMENT;
    return F_NEGATIVE_MOMENT_REIN;
}

static int isSentinel(double f)
{
    return f == F_NO_SURFACE || f == F_NULL_MOMENT || f == F_NEGATIVE_MOMENT || f == F_NEGATIVE_MOMENT_REIN || f == F_TOO_HIGH;
}

static int layerCrossed(const Result *res, int layer)
{
    for (int i = 0; i < res->n; i++) if (res->slices[i].soil == layer) return 1;
    return 0;
}

static int conditionsHold(const Result *res)
{
    if (!hasCond) return 1;
    int c1 = cond1 > 0 ? layerCrossed(res, cond1) : !layerCrossed(res, -cond1);
    int c2 = cond2 > 0 ? layerCrossed(res, cond2) : !layerCrossed(res, -cond2);
    return condRelation == 2 ? (c1 || c2) : (c1 && c2);
}

/* Full calculation of one surface. */
static void calculate(Surface *s, Result *res, double scanA, double scanB)
{
    memset(res, 0, sizeof *res);
    res->fsol = res->fsurch = res->ftotal = F_NO_SURFACE;
    res->lambda = 1;
    if (!findMass(s, scanA, scanB, res)) return;
    res->s = res->yin >= res->yout ? 1 : -1;
    if (limitEmergence != 0)
    {
        double toe = res->s > 0 ? res->xout : res->xin;
        if (res->s * (toe - limitEmergence) > 0) return;
    }
    if (!makeSlices(s, res, 1)) { free(res->slices); res->slices = NULL; res->n = 0; return; }
    if (!conditionsHold(res)) { free(res->slices); res->slices = NULL; res->n = 0; return; }
    res->valid = 1;
    /* moment centre */
    if (s->kind == CIRCLE) { res->ox = s->xc; res->oy = s->yc; }
    else if (s->kind == SPIRAL) { res->ox = s->xp; res->oy = s->yp; }
    else
    {
        /* circle through both ends and the middle of the surface */
        int ok;
        double xm = (res->xin + res->xout) / 2, ym = surfaceY(s, xm, &ok);
        double ax = res->xin, ay = res->yin, bx = xm, by = ym, cx = res->xout, cy = res->yout;
        double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
        if (fabs(d) > 1e-9)
        {
            res->ox = ((ax * ax + ay * ay) * (by - cy) + (bx * bx + by * by) * (cy - ay) + (cx * cx + cy * cy) * (ay - by)) / d;
            res->oy = ((ax * ax + ay * ay) * (cx - bx) + (bx * bx + by * by) * (ax - cx) + (cx * cx + cy * cy) * (bx - ax)) / d;
        }
        if (fabs(d) <= 1e-9 || res->oy < ym)
        {
            double len = hypot(cx - ax, cy - ay);
            res->ox = xm; res->oy = ym + 100 * len;
        }
    }
    double seismicH = seismic ? ah : 0;
    /* driving moment of soil, water and seismic forces only, then with loads */
    double pfx, pfy, pmz, rfx, rfy, rmz;
    double soilMoment = 0;
    for (int i = 0; i < res->n; i++)
    {
        Slice *sl = &res->slices[i];
        soilMoment += (sl->x - res->ox) * (-sl->w - (seismic ? av * sl->wsoil : 0)) - (sl->yg - res->oy) * (res->s * seismicH * sl->wsoil);
    }
    double mdSoil = res->s * soilMoment;
    addPointForces(res, 1, &pfx, &pfy, &pmz);
    double mdLoads = 0;
    {
        /* applied moment of every slice force (weights, distributed loads) plus point loads */
        double m = appliedMoment(res, pfx, pfy, pmz);
        double seismicM = 0;
        for (int i = 0; i < res->n; i++)
        {
            Slice *sl = &res->slices[i];
            seismicM += -(sl->yg - res->oy) * (res->s * seismicH * sl->wsoil);
        }
        mdLoads = res->s * (m + seismicM);
    }
    reinforcementForces(s, res, &rfx, &rfy, &rmz);
    double mrein = -res->s * (rmz - (res->ox * rfy - res->oy * rfx));
    res->mmot = mdLoads;
    int bishop = methodCode == 2;
    if (s->kind == SPIRAL)
    {
        /* yield design: power dissipated by cohesion along the spiral against the power of the
         * driving forces, the work of the pore pressure on the velocity jump being driving */
        double resist = 0, pore = 0;
        for (int i = 0; i < res->n; i++)
        {
            Slice *sl = &res->slices[i];
            double r = hypot(sl->x - res->ox, sl->y - res->oy);
            double phi = atan(sl->tanphi);
            resist += sl->c * cos(phi) * sl->l * r;
            pore += sl->u * sin(phi) * sl->l * r;
            sl->rds = sl->c;
        }
        double drivingSoil = mdSoil + pore, driving = mdLoads + pore;
        res->fsol = drivingSoil > 1e-9 ? resist / drivingSoil : sentinel(drivingSoil, drivingSoil);
        res->fsurch = driving > 1e-9 ? resist / driving : sentinel(driving, driving);
        res->ftotal = driving > 1e-9 ? (resist + mrein) / driving : sentinel(driving, driving);
        for (int i = 0; i < res->n; i++)
        {
            Slice *sl = &res->slices[i];
            double theta = atan2(sl->y1 - sl->y0, sl->x1 - sl->x0);
            sl->sig = (-sl->fy * cos(theta)) / sl->l;
            sl->tau = res->ftotal > 0 && res->ftotal < 990 ? sl->rds / res->ftotal : 0;
        }
    }
    else
    {
        /* soil only: slices without loads */
        Result soilOnly = *res;
        soilOnly.slices = NULL;
        Surface copy = *s;
        makeSlices(&copy, &soilOnly, 0);
        soilOnly.ox = res->ox; soilOnly.oy = res->oy; soilOnly.s = res->s;
        double fs = mdSoil > 1e-9 ? momentFactor(&soilOnly, bishop, mdSoil, 0, seismicH) : sentinel(mdSoil, mdSoil);
        double fl = mdLoads > 1e-9 ? momentFactor(res, bishop, mdLoads, 0, seismicH) : sentinel(mdLoads, mdLoads);
        double ft = mdLoads > 1e-9 ? momentFactor(res, bishop, mdLoads, mrein, seismicH) : sentinel(mdLoads, mdLoads);
        if (methodCode == 3)
        {
            if (mdSoil > 1e-9) fs = perturbationFactor(&soilOnly, 0, 0, 0, seismicH, fs);
            if (mdLoads > 1e-9)
            {
                fl = perturbationFactor(res, pfx, pfy, pmz, seismicH, fl);
                ft = perturbationFactor(res, pfx + rfx, pfy + rfy, pmz + rmz, seismicH, ft);
            }
        }
        free(soilOnly.slices);
        res->fsol = fs; res->fsurch = fl; res->ftotal = ft;
    }
    if (!isSentinel(res->ftotal) && res->ftotal <= 0) res->ftotal = F_NEGATIVE_MOMENT_REIN;
    if (!isSentinel(res->ftotal) && res->ftotal > 100) res->ftotal = F_TOO_HIGH;
    if (!isSentinel(res->fsol) && res->fsol <= 0) res->fsol = F_NEGATIVE_MOMENT;
    if (!isSentinel(res->fsol) && res->fsol > 100) res->fsol = F_TOO_HIGH;
    if (!isSentinel(res->fsurch) && res->fsurch <= 0) res->fsurch = F_NEGATIVE_MOMENT;
    if (!isSentinel(res->fsurch) && res->fsurch > 100) res->fsurch = F_TOO_HIGH;
}

/* ------------------------------------------------------------------ output */

static FILE *rrp, *trd, *tra, *ren, *re1;
static int surfaceCount, criMin, criMax, validCount;
static double fMinValue = 1e300, fMaxValue = -1e300;

static void writeSurface(Surface *s, Result *res)
{
    int n = ++surfaceCount;
    s->number = n;
    /* input end: upslope; output end: downslope */
    double xi = res->xin, yi = res->yin, xo = res->xout, yo = res->yout;
    if (res->valid && res->s < 0) { xi = res->xout; yi = res->yout; xo = res->xin; yo = res->yin; }
    if (s->kind == CIRCLE)
        fprintf(rrp, "<RC-%d X0='%.4f' Y0='%.4f' R='%.4f' XINT1='%.4f' YINT1='%.4f' XINT2='%.4f' YINT2='%.4f' MMOT='%.4f' "
                "F-SOL='%.4f' F-SURCH='%.4f' F-TOTAL='%.4f' METH='%d' INT='%s' LAMBDA='%.4f' MU='%.4f' NSPEQ='%d' />\n",
                n, s->xc, s->yc, s->r, xi, yi, xo, yo, res->mmot, res->fsol, res->fsurch, res->ftotal, methodCode,
                res->crossings > 1 ? "true" : "false", res->lambda, res->mu, res->roots);
    else if (s->kind == POLYLINE)
        fprintf(rrp, "<RQ1 NUMSURF='%d' NBPOINTSURF='%d' XINT1='%.4f' YINT1='%.4f' XINT2='%.4f' YINT2='%.4f' "
                "F-SOL='%.4f' F-SURCH='%.4f' F-TOTAL='%.4f' METH='%d' LAMBDA='%.4f' MU='%.4f' NSPEQ='%d' />\n",
                n, s->np, xi, yi, xo, yo, res->fsol, res->fsurch, res->ftotal, methodCode, res->lambda, res->mu, res->roots);
    else
        fprintf(rrp, "<SPI-%d XINT1='%.4f' YINT1='%.4f' XINT2='%.4f' YINT2='%.4f' XPR='%.4f' YPR='%.4f' MMOT='%.4f' "
                "F-SOL='%.4f' F-SURCH='%.4f' F-TOTAL='%.4f' METH='%d' ANGCENTRE='%.4f' />\n",
                n, xi, yi, xo, yo, s->xp, s->yp, res->mmot, res->fsol, res->fsurch, res->ftotal, methodCode, s->angle);
    /* construction points and slices, from the input end to the output end */
    fprintf(trd, "<SL value='%5d'>\n", n);
    fprintf(tra, "<SUR n='%5d'>\n", n);
    fprintf(ren, "<SUR n='%5d'>\n", n);
    if (res->valid)
    {
        int count = res->n;
        for (int k = 1; k < count; k++)
        {
            int i = res->s > 0 ? k : count - k;
            Slice *sl = &res->slices[i];
            fprintf(trd, "<T X='%.4f' Y='%.4f' />\n", sl->x0, sl->y0);
        }
        for (int k = 0; k < count; k++)
        {
            int i = res->s > 0 ? k : count - 1 - k;
            Slice *sl = &res->slices[i];
            double theta = atan2(sl->y1 - sl->y0, sl->x1 - sl->x0);
            double alpha = atan(-res->s * tan(theta)) * 180 / PI;
            fprintf(tra, "<T i='%d' b='%.4f' x='%.4f' y='%.4f' alpha='%.4f' w='%.4f' yg='%.4f' sol='%d' u='%.4f' uext='%.4f' "
                    "rds='%.4f' sig='%.4f' tau='%.4f' />\n",
                    k + 1, sl->b, sl->x, sl->y, alpha, sl->w, sl->yg, sl->soil, sl->u, sl->uext, sl->rds, sl->sig, sl->tau);
        }
        if (res->ftotal < 990 && res->ftotal > fMaxValue) { fMaxValue = res->ftotal; criMax = n; }
    }
    /* every enabled reinforcement, in order; one that the surface does not cut, or every one of a
     * surface without result, keeps zeros */
    for (int i = 0; i < nreins && i < 512; i++)
    {
        int itc = 0, iptc = 0;
        if (res->reinTc[i] > 0) iptc = 5;
        fprintf(ren, "<R i='%5d' lu='%.4f' tr='%.4f' itr='%d' iptr='%d' tc='%.4f' itc='%d' iptc='%d' />\n",
                i + 1, res->reinLength[i], res->reinForce[i], res->reinItr[i], res->reinIptr[i], res->reinTc[i], itc, iptc);
    }
    /* the critical surface has the lowest factor; with no valid surface, the lowest sentinel */
    if (res->ftotal < fMinValue) { fMinValue = res->ftotal; criMin = n; }
    if (res->ftotal < 990) validCount++;
    fprintf(trd, "</SL>\n");
    fprintf(tra, "</SUR>\n");
    fprintf(ren, "</SUR>\n");
    fprintf(re1, "%6d %12.4f %12.4f %12.4f %12.4f\n", n, res->mmot, res->fsol, res->fsurch, res->ftotal);
    free(res->slices);
    res->slices = NULL;
}

static char avaPath[4096];
static double lastProgress = -1;

static void progress(double percentage)
{
    if (percentage - lastProgress < 1 && percentage < 100) return;
    lastProgress = percentage;
    FILE *f = fopen(avaPath, "a");
    if (f) { fprintf(f, "%7.2f\n", percentage); fclose(f); }
}

/* ------------------------------------------------------------------ searches */

static void envelopeBounds(void)
{
    int first = 1;
    for (int i = 0; i < nenv; i++)
    {
        if (env[i] < 0 || env[i] >= nsegs) continue;
        Pt e[2] = {pts[segs[env[i]].a], pts[segs[env[i]].b]};
        for (int k = 0; k < 2; k++)
        {
            if (first || e[k].x < xmin) xmin = e[k].x;
            if (first || e[k].x > xmax) xmax = e[k].x;
            if (first || e[k].y > ymax) ymax = e[k].y;
            first = 0;
        }
    }
    ymin = ymax;
    for (int i = 0; i < npts; i++) if (pts[i].y < ymin) ymin = pts[i].y;
}

/* First radius at a centre, from the search type; 0 when there is none. */
static double firstRadius(double xc, double yc)
{
    if (searchType == 1) return hypot(xc - passX, yc - passY);
    if (searchType == 2)
    {
        double best = 0, y;
        int found = 0;
        for (int i = 0; i < nsegs; i++)
        {
            if (!segmentYAt(i, xc, &y)) continue;
            if (tangentLayer > 0 && segs[i].soil == tangentLayer && (!found || y > best)) { best = y; found = 1; }
            if (tangentLayer == 0 && (!found || y < best)) { best = y; found = 1; }
        }
        return found && yc > best ? yc - best : 0;
    }
    /* first circle reaching the slope: distance to the envelope */
    double best = 1e300;
    for (int i = 0; i < nenv; i++)
    {
        if (env[i] < 0 || env[i] >= nsegs) continue;
        Pt a = pts[segs[env[i]].a], b = pts[segs[env[i]].b];
        double dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
        double t = len > 0 ? ((xc - a.x) * dx + (yc - a.y) * dy) / len : 0;
        t = t < 0 ? 0 : t > 1 ? 1 : t;
        double d = hypot(xc - a.x - t * dx, yc - a.y - t * dy);
        if (d < best) best = d;
    }
    return best < 1e300 ? best : 0;
}

static void circle(double xc, double yc, double r)
{
    Surface s = {0};
    Result res;
    s.kind = CIRCLE; s.xc = xc; s.yc = yc; s.r = r;
    if (r > 0) calculate(&s, &res, xc - r, xc + r);
    else { memset(&res, 0, sizeof res); res.fsol = res.fsurch = res.ftotal = F_NO_SURFACE; res.lambda = 1; }
    writeSurface(&s, &res);
}

static void manualSearch(void)
{
    int nr = radiusIncrement != 0 ? (radiusCount > 0 ? radiusCount : 1) : 1;
    int total = mCountX * mCountY, done = 0;
    double ax = mAngX * PI / 180, ay = mAngY * PI / 180;
    for (int j = 0; j < mCountY; j++)
        for (int i = 0; i < mCountX; i++)
        {
            double xc = mStartX + i * mIncX * cos(ax) - j * mIncY * sin(ay);
            double yc = mStartY + i * mIncX * sin(ax) + j * mIncY * cos(ay);
            double r0 = firstRadius(xc, yc);
            double step = radiusIncrement != 0 ? radiusIncrement : (searchType == 3 ? r0 / 10 : 0);
            for (int k = 0; k < nr; k++)
                circle(xc, yc, r0 > 0 ? r0 + (searchType == 3 ? k + 1 : k) * step : 0);
            progress(100.0 * ++done / (total > 0 ? total : 1));
        }
}

static void automaticSearch(void)
{
    int n = intervalCount;
    double height = ymax - ymin > 1 ? ymax - ymin : 1, width = xmax - xmin > 1 ? xmax - xmin : 1;
    int nr = radiusIncrement != 0 ? 2 * n : 2;
    int done = 0;
    for (int j = 0; j < n; j++)
        for (int i = 0; i < n; i++)
        {
            double xc = xmin + (i + 0.5) * width / n;
            double yc = ymax + (j + 0.5) * 1.5 * height / n;
            double r0 = firstRadius(xc, yc);
            double step = radiusIncrement;
            if (step == 0) step = (yc - ymin - r0) / 2 > 0 ? (yc - ymin - r0) / 2 : height / 4;
            for (int k = 0; k < nr; k++)
                circle(xc, yc, r0 > 0 ? r0 + (searchType == 3 ? k + 1 : k) * step : 0);
            progress(100.0 * ++done / (n * n));
        }
}

static void polygonalSearch(void)
{
    for (int i = 0; i < npolys; i++)
    {
        Surface s = {0};
        Result res;
        s.kind = POLYLINE;
        s.np = polyCount[i];
        s.p = calloc(s.np + 1, sizeof(Pt));
        s.u = calloc(s.np + 1, sizeof(double));
        double a = 1e300, b = -1e300;
        int monotone = 1;
        for (int k = 0; k < s.np; k++)
        {
            int idx = polyIdx[i][k];
            if (idx < 0 || idx >= npolyPts) idx = 0;
            s.p[k] = polyPts[idx];
            s.u[k] = polyU[idx];
            if (s.p[k].x < a) a = s.p[k].x;
            if (s.p[k].x > b) b = s.p[k].x;
            if (k > 1 && (s.p[k].x - s.p[k - 1].x) * (s.p[1].x - s.p[0].x) < 0) monotone = 0;
        }
        if (monotone && s.np >= 2) calculate(&s, &res, a, b);
        else
        {
            memset(&res, 0, sizeof res);
            res.fsol = res.fsurch = res.ftotal = F_NO_SURFACE; res.lambda = 1;
            message("Surface polygonale %d : surface non monotone en abscisse, non calculee", i + 1);
        }
        writeSurface(&s, &res);
        free(s.p); free(s.u);
        progress(100.0 * (i + 1) / npolys);
    }
}

/* Share of the spiral where the velocity of the rotating mass leaves the stable ground (the
 * velocity jump must make the angle phi with the surface outwards). */
static double admissibleShare(const Result *res)
{
    int good = 0;
    for (int i = 0; i < res->n; i++)
    {
        const Slice *sl = &res->slices[i];
        double theta = atan2(sl->y1 - sl->y0, sl->x1 - sl->x0);
        double vx = -res->s * (sl->y - res->oy), vy = res->s * (sl->x - res->ox);
        if (-sin(theta) * vx + cos(theta) * vy >= -1e-9) good++;
    }
    return res->n ? (double) good / res->n : 0;
}

static void spiral(Pt a, Pt b, double thetaDegrees)
{
    Surface best = {0};
    Result bestRes;
    memset(&bestRes, 0, sizeof bestRes);
    bestRes.fsol = bestRes.fsurch = bestRes.ftotal = F_NO_SURFACE;
    bestRes.lambda = 1;
    /* spiral angle: design friction angle of the soil under the ground at the output point */
    double groundB = b.y;
    groundTop(b.x, &groundB);
    int soil = soilAt(b.x, fmin(b.y, groundB) - 0.01);
    double tanphi = (soil >= 1 && soil <= nlayers) ? tan(layers[soil - 1].phi * PI / 180) / layers[soil - 1].gPhi : 0;
    double theta = thetaDegrees * PI / 180;
    /* pole P with A - P = (B - P) k e^(i sigma theta), k = e^(g theta tan(phi)); the pole is on the
     * side of the concavity and the mechanism must be kinematically admissible */
    for (int sigma = -1; sigma <= 1; sigma += 2)
        for (int g = -1; g <= 1; g += 2)
        {
            double k = exp(g * theta * tanphi);
            double qr = k * cos(sigma * theta), qi = k * sin(sigma * theta);
            double nr = a.x - (qr * b.x - qi * b.y), ni = a.y - (qr * b.y + qi * b.x);
            double dr = 1 - qr, di = -qi, dd = dr * dr + di * di;
            if (dd < 1e-12) continue;
            double px = (nr * dr + ni * di) / dd, py = (ni * dr - nr * di) / dd;
            double side = (b.x - a.x) * (py - a.y) - (b.y - a.y) * (px - a.x);
            double above = b.x > a.x ? side : -side;
            if ((ydConcavity >= 0) != (above > 0)) continue;
            Surface s = {0};
            s.kind = SPIRAL; s.angle = thetaDegrees; s.xp = px; s.yp = py;
            const int m = 200;
            s.np = m + 1;
            s.p = calloc(s.np, sizeof(Pt));
            for (int j = 0; j <= m; j++)
            {
                double t = theta * j / m;
                double e = exp(g * t * tanphi), c = cos(sigma * t), sn = sin(sigma * t);
                double rx = b.x - px, ry = b.y - py;
                s.p[j].x = px + e * (rx * c - ry * sn);
                s.p[j].y = py + e * (rx * sn + ry * c);
            }
            int monotone = 1;
            for (int j = 2; j < s.np; j++)
                if ((s.p[j].x - s.p[j - 1].x) * (s.p[1].x - s.p[0].x) < 0) monotone = 0;
            if (!monotone) { free(s.p); continue; }
            if (s.p[0].x > s.p[s.np - 1].x)
                for (int j = 0; j < s.np / 2; j++) { Pt t = s.p[j]; s.p[j] = s.p[s.np - 1 - j]; s.p[s.np - 1 - j] = t; }
            Result res;
            calculate(&s, &res, s.p[0].x, s.p[s.np - 1].x);
            /* kept: admissible mechanisms, driving ones first, then the lowest factor */
            int admissible = res.valid && admissibleShare(&res) > 0.5;
            int better = admissible && (!bestRes.valid || (res.mmot > 0 && bestRes.mmot <= 0)
                                        || ((res.mmot > 0) == (bestRes.mmot > 0) && res.ftotal < bestRes.ftotal));
            if (better)
            {
                free(bestRes.slices); free(best.p);
                best = s; bestRes = res;
            }
            else { free(res.slices); free(s.p); }
        }
    if (!bestRes.valid) { best.kind = SPIRAL; best.angle = thetaDegrees; }
    writeSurface(&best, &bestRes);
    free(best.p);
}

static void yieldDesignSearch(void)
{
    int cycles = ydScan;
    int done = 0, total = (ydInDiv + 1) * (ydOutDiv + 1);
    for (int i = 0; i <= ydInDiv; i++)
    {
        double t = ydInDiv > 0 ? (double) i / ydInDiv : 0;
        Pt a = {ydPts[0].x + t * (ydPts[1].x - ydPts[0].x), ydPts[0].y + t * (ydPts[1].y - ydPts[0].y)};
        for (int j = 0; j <= ydOutDiv; j++)
        {
            double u = ydOutDiv > 0 ? (double) j / ydOutDiv : 0;
            Pt b = {ydPts[2].x + u * (ydPts[3].x - ydPts[2].x), ydPts[2].y + u * (ydPts[3].y - ydPts[2].y)};
            if (cycles == 1) spiral(a, b, ydCenterAngle);
            else
                for (int c = 0; c < cycles; c++) spiral(a, b, c * 180.0 / (cycles - 1));
            progress(100.0 * ++done / total);
        }
    }
}

/* ------------------------------------------------------------------ entry point */

static FILE *openResult(const char *base, const char *extension)
{
    char path[4200];
    snprintf(path, sizeof path, "%s%s", base, extension);
    return fopen(path, "w");
}

static void freeAll(void)
{
    free(pts); free(segs); free(env);
    for (int i = 0; i < nlayers; i++) { free(layers[i].sig); free(layers[i].tau); }
    free(layers); free(gw); free(gwAngle); free(gwb); free(meshX); free(meshY); free(meshP); free(tri);
    free(extX); free(extY); free(dl); free(ll); free(ml); free(reins);
    free(polyPts); free(polyU);
    for (int i = 0; i < npolys; i++) free(polyIdx[i]);
    free(polyIdx); free(polyCount);
    for (int i = 0; i < nmessages; i++) free(messages[i]);
    free(messages);
    if (lines) { free(lines[0]); free(lines); }
}

static void resetAll(void)
{
    pts = NULL; segs = NULL; env = NULL; layers = NULL; gw = NULL; gwAngle = NULL; gwb = NULL;
    meshX = meshY = meshP = NULL; tri = NULL; extX = extY = NULL; dl = NULL; ll = NULL; ml = NULL; reins = NULL;
    polyPts = NULL; polyU = NULL; polyIdx = NULL; polyCount = NULL; messages = NULL; lines = NULL;
    npts = nsegs = nenv = nlayers = ngw = ngwb = nmesh = ntri = next = ndl = nll = nml = nreins = 0;
    npolyPts = npolys = nmessages = nlines = 0;
    hasAniso = hydType = seismic = hasStrip = hasCond = 0;
    ah = av = 0; gammaW = 10; stripFactor = 1;
    gQscl = gQsti = gQsba = gPl = gAclo = gAtir = gAban = gBu = gS3 = 1;
    limitEmergence = 0; searchType = 0; radiusIncrement = 0; radiusCount = 0; tangentLayer = 0;
    surfaceCount = criMin = criMax = validCount = 0;
    fMinValue = 1e300; fMaxValue = -1e300; lastProgress = -1;
}

void talcalc(void)
{
    resetAll();
    char base[4096] = "";
    FILE *fic = fopen("talren.fic", "r");
    if (!fic) { errno = ENOENT; return; }
    if (!fgets(base, sizeof base, fic)) base[0] = 0;
    fclose(fic);
    size_t len = strlen(base);
    while (len && (base[len - 1] == '\n' || base[len - 1] == '\r' || base[len - 1] == ' ')) base[--len] = 0;
    if (!len) { errno = EIO; return; }

    snprintf(avaPath, sizeof avaPath, "%s", base);
    char *slash = strrchr(avaPath, '/');
    if (slash) strcpy(slash + 1, "talren.ava"); else strcpy(avaPath, "talren.ava");
    progress(0);

    char path[4200];
    snprintf(path, sizeof path, "%s.ta2", base);
    if (!readLines(path)) { errno = ENOENT; return; }
    int parsed = parseInput();

    rrp = openResult(base, ".rrp"); trd = openResult(base, ".trd"); tra = openResult(base, ".tra");
    ren = openResult(base, ".ren"); re1 = openResult(base, ".re1");
    FILE *trc = openResult(base, ".trc"), *cri = openResult(base, ".cri"), *err = openResult(base, ".err");
    if (!rrp || !trd || !tra || !ren || !re1 || !trc || !cri || !err)
    {
        FILE *fs[] = {rrp, trd, tra, ren, re1, trc, cri, err};
        for (int i = 0; i < 8; i++) if (fs[i]) fclose(fs[i]);
        freeAll();
        errno = EIO;
        return;
    }
    fprintf(rrp, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RRP>\n");
    fprintf(trd, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RESULTATS>\n");
    fprintf(tra, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TRA>\n");
    fprintf(ren, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<REN>\n");
    fprintf(re1, "Resultats (noyau de remplacement) : surface, moment moteur, F sol, F surcharges, F total\n");

    if (!parsed) message("Fichier d'entree illisible ou type de surface inconnu");
    else
    {
        envelopeBounds();
        fprintf(trc, "Methode %d, %d tranches, type de surface %d\n", methodCode, sliceCount, surfaceKind);
        fprintf(trc, "%d points, %d segments, %d segments d'enveloppe, %d couches\n", npts, nsegs, nenv, nlayers);
        fprintf(trc, "Conditions hydrauliques %d, seisme %d, %d/%d/%d surcharges, %d renforcements\n",
                hydType, seismic, ndl, nll, nml, nreins);
        if (nenv == 0) message("Pas d'enveloppe du talus : aucune surface ne peut etre calculee");
        else if (surfaceKind == 1) manualSearch();
        else if (surfaceKind == 3) automaticSearch();
        else if (surfaceKind == 2) polygonalSearch();
        else if (surfaceKind == 4) yieldDesignSearch();
        if (validCount == 0) message("Aucune surface de rupture n'a pu etre calculee");
    }

    fprintf(rrp, "</RRP>\n");
    fprintf(trd, "</RESULTATS>\n");
    fprintf(tra, "</TRA>\n");
    fprintf(ren, "</REN>\n");
    fprintf(cri, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CRI>\n");
    fprintf(cri, "<CRIMIN index='%5d' val='%10.4f' />\n", criMin, criMin ? fMinValue : 0.0);
    if (!criMax) { criMax = criMin; fMaxValue = fMinValue; }
    fprintf(cri, "<CRIMAX index='%5d' val='%10.4f' />\n", criMax, criMax ? fMaxValue : 0.0);
    fprintf(cri, "</CRI>\n");
    for (int i = 0; i < nmessages; i++) fprintf(err, "%s\n", messages[i]);
    fprintf(trc, "%d surfaces, surface critique %d\n", surfaceCount, criMin);
    fclose(rrp); fclose(trd); fclose(tra); fclose(ren); fclose(re1); fclose(trc); fclose(cri); fclose(err);
    progress(100);
    freeAll();
    errno = 0;
}
