# Stand-in for the app's backend server: supervisor roster (site-visit tasks, calendar dates, geofence, visit updates).
import math

from frame import action, ok, err, DB

STATUSES = ('RST_VISITED', 'RST_VIST_TBD')


def find_task(task_id):
    for t in DB['roster_tasks']:
        if t['task_id'] == task_id:
            return t
    return None


def find_site(school_seq):
    for s in DB['sites']:
        if s['school_seq'] == school_seq:
            return s
    return None


def distance_m(lat1, lon1, lat2, lon2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


@action('GET_ROSTER_DATES')
def get_roster_dates(req):
    month, emp_id = req.f.get('month', ''), req.f.get('emp_id', '')
    if not month or not emp_id:
        return err('MISSING_INPUT')
    dates = sorted(set(t['roster_date'] for t in DB['roster_tasks']
                       if t['emp_id'] == emp_id and t['roster_date'][:7] == month))
    return ok([{'date': d} for d in dates])


@action('GET_ROSTER_TASKS')
def get_roster_tasks(req):
    date, emp_id = req.f.get('date', ''), req.f.get('emp_id', '')
    if not date or not emp_id:
        return err('MISSING_INPUT')
    return ok([{'task_id': t['task_id'], 'task_name': t['task_name'], 'status': t['status']}
               for t in DB['roster_tasks'] if t['emp_id'] == emp_id and t['roster_date'] == date])


@action('GET_ROSTER_TASK_DETAILS')
def get_roster_task_details(req):
    task_id = req.f.get('task_id', '')
    if not task_id:
        return err('MISSING_INPUT')
    task = find_task(task_id)
    if task is None:
        return ok([])
    site = find_site(task['school_seq']) or {}
    return ok([{'roster_date': task['roster_date'], 'visit_from_time': task['visit_from_time'],
                'status': task['status'], 'remarks': task['remarks'],
                'school_name': site.get('school_name', ''), 'contact_name': site.get('contact_name', ''),
                'school_contact_no': site.get('school_contact_no', ''),
                'school_address': site.get('school_address', '')}])


@action('CHECK_GEO_FENCE')
def check_geo_fence(req):
    task = find_task(req.f.get('task_id', ''))
    try:
        lat, lon = float(req.f['latitude']), float(req.f['longitude'])
    except (KeyError, ValueError):
        return err('MISSING_INPUT')
    site = find_site(task['school_seq']) if task else None
    if site is None:
        return err('MISSING_INPUT')
    if distance_m(lat, lon, float(site['latitude']), float(site['longitude'])) > DB['geofence_radius_m']:
        return err('FAILED')
    return ok()


@action('UPDATE_ROSTER_TASK')
def update_roster_task(req):
    task = find_task(req.f.get('task_id', ''))
    date, status = req.f.get('date', ''), req.f.get('status', '')
    if task is None or not date or status not in STATUSES:
        return err('MISSING_INPUT')
    task['roster_date'] = date
    task['status'] = status
    task['remarks'] = req.f.get('remarks', '')
    return ok()
